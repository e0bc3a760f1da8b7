/*
 * Runs filter 2 of BitmapFilter on a 40×40 white bitmap with a dark grey bar across it, then
 * checks the red channel of every pixel.
 */
package com.zalmelia.ai.screen

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import app.dialogs.BitmapFilter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The page filters' own rule: the sketch filter (2) leaves only black and white. */
@RunWith(RobolectricTestRunner::class)
class FilterTest {

    @Test
    fun sketchIsBlackAndWhite() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val page = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (x in 10 until 30) for (y in 18 until 22) setPixel(x, y, Color.DKGRAY)
        }
        val sketch = BitmapFilter.factory.applyFilter(activity, 2, page)
        // Only red is read; collecting into a set means the test passes only if both 0 and 255
        // appear and no value in between does.
        val values = (0 until 40).flatMap { x -> (0 until 40).map { y -> Color.red(sketch.getPixel(x, y)) } }.toSet()
        assertEquals(setOf(0, 255), values)
    }
}
