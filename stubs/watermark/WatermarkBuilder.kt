/*
 * Stand-in for the watermark library that the app calls under obfuscated names (its builder;
 * not served here). It draws the text watermark over a copy of the bitmap for real: at its
 * position, in its font, colour, alpha, rotation and size, once or tiled over the whole image.
 */
package watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.res.ResourcesCompat
import watermarktext.TextWatermark

class WatermarkBuilder private constructor(private val context: Context, private val background: Bitmap) {
    private var text: TextWatermark? = null
    private var tiled = false

    fun loadWatermarkText(watermark: TextWatermark) = apply { text = watermark }
    fun setTileMode(tileMode: Boolean) = apply { tiled = tileMode }
    fun getWatermark() = Watermark(draw())

    private fun draw(): Bitmap {
        val out = background.copy(Bitmap.Config.ARGB_8888, true)
        val mark = text ?: return out
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = mark.textColor
            alpha = mark.textAlpha
            if (mark.textFont != 0) typeface = ResourcesCompat.getFont(context, mark.textFont)
            // Size is a share of the image's width, as the library measures it.
            textSize = (out.width * mark.textSize / 100.0).toFloat()
        }
        val stepX = paint.measureText(mark.text) * 1.5f
        val stepY = paint.textSize * 3f
        canvas.save()
        canvas.rotate(mark.rotation.toFloat(), out.width / 2f, out.height / 2f)
        if (tiled) {
            var y = -out.height.toFloat()
            while (y < out.height * 2f) {
                var x = -out.width.toFloat()
                while (x < out.width * 2f) {
                    canvas.drawText(mark.text, x, y, paint)
                    x += stepX
                }
                y += stepY
            }
        } else {
            canvas.drawText(mark.text, (out.width * mark.positionX).toFloat(), (out.height * mark.positionY).toFloat(), paint)
        }
        canvas.restore()
        return out
    }

    class Watermark(private val output: Bitmap) {
        fun getOutputImage(): Bitmap = output
    }

    companion object {
        @JvmStatic
        fun create(context: Context, background: Bitmap) = WatermarkBuilder(context, background)
    }
}
