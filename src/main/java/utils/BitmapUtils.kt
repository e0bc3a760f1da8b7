package utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import java.io.ByteArrayOutputStream

/** Bitmap helpers: intensity, JPEG bytes, EXIF orientation. */
object BitmapUtils {

    /** The bitmap with its contrast scaled by [contrast] and [brightness] added to each channel. */
    @JvmStatic
    fun applyIntensity(bitmap: Bitmap, contrast: Float, brightness: Float): Bitmap {
        // ColorMatrix is row-major 4x5, so each colour channel becomes contrast times itself plus
        // brightness, while alpha is copied unchanged. Example: contrast 1.2 and brightness 10
        // turn a red of 100 into 130, and a red of 220 into 274, which clamps to 255.
        val matrix = ColorMatrix(floatArrayOf(
            contrast, 0f, 0f, 0f, brightness,
            0f, contrast, 0f, 0f, brightness,
            0f, 0f, contrast, 0f, brightness,
            0f, 0f, 0f, 1f, 0f))
        // A new bitmap of the same size receives the filtered draw, and the source bitmap is left
        // as it was.
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(bitmap, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(matrix) })
        return out
    }

    /**
     * Encodes at JPEG quality 100 into a byte array held entirely in memory, and drops any alpha
     * channel because JPEG has none.
     */
    @JvmStatic
    fun compressToJpeg(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()

    /** The bitmap turned upright as the EXIF orientation of the image at [uri] says. */
    @JvmStatic
    fun fixOrientation(context: Context, bitmap: Bitmap?, uri: Uri?): Bitmap? {
        // A null bitmap or uri is returned unchanged, so callers can pass through a failed decode
        // without a check.
        if (bitmap == null || uri == null) return bitmap
        // When the stream can't be opened, reading the EXIF data throws, or the tag is absent, the
        // orientation counts as normal and no rotation happens.
        val orientation = try {
            context.contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }
        // Only the three pure rotation values rotate. Every other orientation, flips and
        // transposes included, returns the bitmap as it came in.
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        // The final true filters the rotated pixels. For 90 and 270 degrees width and height swap,
        // so a 400x300 bitmap comes back as 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
    }
}
