/*
 * Stand-ins for OpenCV's Android helpers (the Android AAR's natives load on no host JVM): the
 * loader hands on to the desktop OpenCV of org.openpnp:opencv, and Utils copies pixels between
 * Bitmap and Mat (RGBA, or one grey channel).
 */
package org.opencv.android

import android.graphics.Bitmap
import android.graphics.Color
import org.opencv.core.CvType
import org.opencv.core.Mat

object OpenCVLoader {
    /** Loads the native library; true when it is ready. */
    @JvmStatic
    fun initDebug(): Boolean = try {
        nu.pattern.OpenCV.loadLocally()
        true
    } catch (e: Throwable) {
        false
    }
}

object Utils {
    @JvmStatic
    fun bitmapToMat(bitmap: Bitmap, mat: Mat) {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val bytes = ByteArray(pixels.size * 4)
        pixels.forEachIndexed { i, p ->
            bytes[4 * i] = Color.red(p).toByte(); bytes[4 * i + 1] = Color.green(p).toByte()
            bytes[4 * i + 2] = Color.blue(p).toByte(); bytes[4 * i + 3] = Color.alpha(p).toByte()
        }
        mat.create(bitmap.height, bitmap.width, CvType.CV_8UC4)
        mat.put(0, 0, bytes)
    }

    @JvmStatic
    fun matToBitmap(mat: Mat, bitmap: Bitmap) {
        val channels = mat.channels()
        val bytes = ByteArray((mat.total() * channels).toInt())
        mat.get(0, 0, bytes)
        val pixels = IntArray(mat.rows() * mat.cols()) { i ->
            fun c(k: Int) = bytes[channels * i + k].toInt() and 0xff
            if (channels == 1) Color.rgb(c(0), c(0), c(0)) else Color.argb(if (channels == 4) c(3) else 255, c(0), c(1), c(2))
        }
        bitmap.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows())
    }
}
