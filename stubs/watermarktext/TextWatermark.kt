/* Stand-in for the watermark library's text watermark (see watermark/WatermarkBuilder.kt). */
package watermarktext

import android.graphics.Color

class TextWatermark(val text: String) {
    var positionX = 0.0
    var positionY = 0.0
    /** A font resource id; 0 keeps the default font. */
    var textFont = 0
    var textColor = Color.BLACK
    var textAlpha = 255
    var rotation = 0.0
    var textSize = 10.0

    fun setPositionX(x: Double) = apply { positionX = x }
    fun setPositionY(y: Double) = apply { positionY = y }
    fun setTextFont(font: Int) = apply { textFont = font }
    fun setTextColor(color: Int) = apply { textColor = color }
    fun setTextAlpha(alpha: Int) = apply { textAlpha = alpha }
    fun setRotation(degrees: Double) = apply { rotation = degrees }
    fun setTextSize(size: Double) = apply { textSize = size }
}
