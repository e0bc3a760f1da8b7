/*
 * Stand-in for SignatureView (not served here): records the finger's strokes and draws them
 * with the pen's size and colour; the signature is the bitmap of what was drawn.
 */
package com.kyanogen.signatureview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class SignatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val strokes = ArrayList<Pair<Path, Paint>>()
    private var penSize = 10f
    private var penColor = Color.BLACK

    fun setPenSize(size: Float) { penSize = size }
    fun setPenColor(color: Int) { penColor = color }

    fun isBitmapEmpty(): Boolean = strokes.isEmpty()

    fun clearCanvas() {
        strokes.clear()
        invalidate()
    }

    fun getSignatureBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        return bitmap
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> strokes.add(Path().apply { moveTo(event.x, event.y) } to Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = penSize
                strokeCap = Paint.Cap.ROUND
                color = penColor
            })
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> strokes.lastOrNull()?.first?.lineTo(event.x, event.y)
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        for ((path, paint) in strokes) canvas.drawPath(path, paint)
    }
}
