/*
 * Puts a camera view inside a frame layout and turns each picture it takes into at most one
 * decoded barcode. startCamera picks the lens, opens the camera and asks for one picture. The
 * listener registered in init gets the JPEG bytes. decode turns them into pixels and runs a ZXing
 * reader limited to the chosen formats. A non-null result goes to the handler. The handler and the
 * formats are read only when a picture arrives, so they can be changed at any time.
 */
package com.zalmelia.ai.barcode_readers

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing

/** A camera preview that decodes the barcodes in its frames and hands each result on. */
class CameraScannerView(context: Context) : FrameLayout(context) {

    interface ResultHandler {
        fun handleScanResult(result: Result?)
    }

    /**
     * Added in init so that it fills the whole layout.
     */
    private val camera = CameraView(context)
    private var handler: ResultHandler? = null
    /**
     * Defaults to every format ZXing defines.
     */
    private var formats: List<BarcodeFormat> = ALL_FORMATS

    init {
        addView(camera, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                // A null decode skips the handler, as does a null handler, so the handler never
                // receives null here.
                decode(result.data)?.let { handler?.handleScanResult(it) }
            }
        })
    }

    fun setLaserEnabled(enabled: Boolean) {}
    fun setBorderCornerRadius(radius: Int) {}

    fun setResultHandler(handler: ResultHandler?) {
        this.handler = handler
    }

    fun setFormats(formats: List<BarcodeFormat>) {
        this.formats = formats
    }

    /** Opens the camera ([cameraId] 1 faces the user) and takes a frame to decode. */
    fun startCamera(cameraId: Int) {
        // Any id other than 1, for example 0, selects the back camera.
        camera.facing = if (cameraId == 1) Facing.FRONT else Facing.BACK
        camera.open()
        // Takes one picture per call, so scanning again needs another startCamera.
        camera.takePicture()
    }

    fun stopCamera() = camera.close()

    private fun decode(jpeg: ByteArray): Result? {
        // Bytes that are not a decodable image give null.
        val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size) ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // A new reader is made for each picture, with the current formats as its only possible
        // formats.
        val reader = MultiFormatReader().apply { setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to formats)) }
        return try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        } catch (e: NotFoundException) {
            null
        }
    }

    companion object {
        @JvmField
        val ALL_FORMATS: List<BarcodeFormat> = BarcodeFormat.values().toList()
    }
}
