/*
 * Stand-in for ColorSeekBar (not served here): a bar of hues; touching it at a point picks the
 * colour drawn there and reports it to the listener.
 */
package com.divyanshu.colorseekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class ColorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val colors = intArrayOf(Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE)
    private val paint = Paint()
    private var listener: OnColorChangeListener? = null

    fun interface OnColorChangeListener {
        fun onColorChangeListener(color: Int)
    }

    fun setOnColorChangeListener(listener: OnColorChangeListener) {
        this.listener = listener
    }

    /** The colour at [fraction] (0 to 1) along the bar. */
    private fun colorAt(fraction: Float): Int {
        val position = fraction.coerceIn(0f, 1f) * (colors.size - 1)
        val i = position.toInt().coerceAtMost(colors.size - 2)
        val t = position - i
        val a = colors[i]; val b = colors[i + 1]
        fun mix(x: Int, y: Int) = (x + (y - x) * t).toInt()
        return Color.rgb(mix(Color.red(a), Color.red(b)), mix(Color.green(a), Color.green(b)), mix(Color.blue(a), Color.blue(b)))
    }

    override fun onDraw(canvas: Canvas) {
        paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, colors, null, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width > 0) listener?.onColorChangeListener(colorAt(event.x / width))
        return true
    }
}
