/*
 * Stand-in for Play services Vision's Frame (the text recognizer needs Google Play services on
 * a device): a frame holding one bitmap.
 */
package com.google.android.gms.vision

import android.graphics.Bitmap

class Frame private constructor(val bitmap: Bitmap?) {
    class Builder {
        private var bitmap: Bitmap? = null
        fun setBitmap(bitmap: Bitmap) = apply { this.bitmap = bitmap }
        fun build() = Frame(bitmap)
    }
}
