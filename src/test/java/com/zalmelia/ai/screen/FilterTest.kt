package com.zalmelia.ai.screen

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import app.dialogs.BitmapFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The six page filters of the crop and filters screens. */
@RunWith(RobolectricTestRunner::class)
class FilterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).get()

    private fun solid(color: Int) = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    private fun filter(code: Int, bitmap: Bitmap) = BitmapFilter.factory.applyFilter(activity, code, bitmap)

    private fun rgb(c: Int) = listOf(Color.red(c), Color.green(c), Color.blue(c))

    @Test
    fun originalIsTheSamePage() {
        val page = solid(Color.RED)
        assertSame(page, filter(1, page))
    }

    @Test
    fun colourMatrixFilters() {
        assertEquals(listOf(76, 76, 76), rgb(filter(3, solid(Color.RED)).getPixel(4, 4)))
        // Sepia's first column (1.27, -0.23, 0.44) scales pure red.
        assertEquals(listOf(255, 0, 112), rgb(filter(6, solid(Color.RED)).getPixel(4, 4)))
    }

    @Test
    fun convolutionFilters() {
        // Sharpen: contrast 1.2x + 25, then a kernel summing to 1 leaves a flat page at that value.
        assertEquals(listOf(121, 121, 121), rgb(filter(5, solid(Color.rgb(80, 80, 80))).getPixel(4, 4)))
        // Edge detect: a flat page keeps its colour, a step between halves does not.
        val step = solid(Color.BLACK).apply { for (x in 4 until 8) for (y in 0 until 8) setPixel(x, y, Color.WHITE) }
        val edges = filter(4, step)
        assertEquals(listOf(0, 0, 0), rgb(edges.getPixel(1, 4)))
        assertEquals(listOf(255, 255, 255), rgb(edges.getPixel(3, 4)))
    }

    @Test
    fun sketchIsBlackAndWhite() {
        val page = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (x in 10 until 30) for (y in 18 until 22) setPixel(x, y, Color.DKGRAY)
        }
        val sketch = filter(2, page)
        val values = (0 until 40).flatMap { x -> (0 until 40).map { y -> Color.red(sketch.getPixel(x, y)) } }.toSet()
        assertTrue(values.all { it == 0 || it == 255 })
        assertTrue(values.size == 2)
    }
}
