/*
 * Stand-in for CameraView (a camera preview; there is no camera device here). Its picture is
 * read from the image file named by the system property "camera.picture", so a run can give
 * the camera its input; without it, takePicture reports nothing.
 */
package com.otaliastudios.cameraview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import java.io.File

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val listeners = ArrayList<CameraListener>()
    var facing: Facing = Facing.BACK
    private var flash: Flash = Flash.OFF

    fun setFlash(flash: Flash) { this.flash = flash }
    fun getFlash(): Flash = flash
    fun setLifecycleOwner(owner: LifecycleOwner?) {}
    fun setPlaySounds(playSounds: Boolean) {}
    fun addCameraListener(listener: CameraListener) { listeners.add(listener) }
    fun open() {}
    fun close() {}

    fun takePicture() {
        val file = System.getProperty("camera.picture")?.let { File(it) } ?: return
        if (!file.exists()) return
        val result = PictureResult(file.readBytes())
        Handler(Looper.getMainLooper()).post { listeners.forEach { it.onPictureTaken(result) } }
    }
}

abstract class CameraListener {
    open fun onPictureTaken(result: PictureResult) {}
}

/** The JPEG bytes of a picture. */
class PictureResult(val data: ByteArray)
