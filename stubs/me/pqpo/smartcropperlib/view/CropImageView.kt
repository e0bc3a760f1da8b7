/*
 * Stand-in for SmartCropper's CropImageView (not served here). It finds no document edges: the
 * crop starts on the full image's four corners (cropPoints); crop() maps the quadrilateral they
 * span onto an upright rectangle.
 */
package me.pqpo.smartcropperlib.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.hypot
import kotlin.math.max

/**
 * Unlike SmartCropper's view, this one draws no corner handles and takes no touches, so the crop
 * stays where setFullImgCrop put it.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var source: Bitmap? = null

    /** Top-left, top-right, bottom-right, bottom-left, in the image's pixels. */
    private var cropPoints: Array<Point>? = null

    fun setImageToCrop(bitmap: Bitmap?) {
        source = bitmap
        setImageBitmap(bitmap)
        setFullImgCrop()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        if (bm !== source) source = bm
        super.setImageBitmap(bm)
        if (bm != null && cropPoints == null) setFullImgCrop()
    }

    fun setFullImgCrop() {
        val bitmap = source ?: return
        val w = bitmap.width - 1
        val h = bitmap.height - 1
        cropPoints = arrayOf(Point(0, 0), Point(w, 0), Point(w, h), Point(0, h))
    }

    /** Whether the four points span a convex quadrilateral inside the image. */
    fun canRightCrop(): Boolean {
        val p = cropPoints ?: return false
        val bitmap = source ?: return false
        if (p.any { it.x < 0 || it.y < 0 || it.x >= bitmap.width || it.y >= bitmap.height }) return false
        val signs = (0 until 4).map {
            val a = p[it]; val b = p[(it + 1) % 4]; val c = p[(it + 2) % 4]
            ((b.x - a.x).toLong() * (c.y - b.y) - (b.y - a.y).toLong() * (c.x - b.x)).let { z -> z > 0 }
        }
        return signs.all { it } || signs.none { it }
    }

    fun crop(): Bitmap {
        val bitmap = source!!
        val p = cropPoints ?: return bitmap
        val width = max(hypot((p[1].x - p[0].x).toDouble(), (p[1].y - p[0].y).toDouble()),
            hypot((p[2].x - p[3].x).toDouble(), (p[2].y - p[3].y).toDouble())).toInt() + 1
        val height = max(hypot((p[3].x - p[0].x).toDouble(), (p[3].y - p[0].y).toDouble()),
            hypot((p[2].x - p[1].x).toDouble(), (p[2].y - p[1].y).toDouble())).toInt() + 1
        val src = floatArrayOf(p[0].x.toFloat(), p[0].y.toFloat(), p[1].x + 1f, p[1].y.toFloat(),
            p[2].x + 1f, p[2].y + 1f, p[3].x.toFloat(), p[3].y + 1f)
        val dst = floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat())
        val matrix = Matrix().apply { setPolyToPoly(src, 0, dst, 0, 4) }
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }
}
