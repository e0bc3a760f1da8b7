/* Stand-in for the app's OpenCV Mat type constant (an obfuscated name): four 8-bit channels. */
package imaging

import org.opencv.core.CvType

object MatTypes {
    @JvmField
    val defaultType = CvType.CV_8UC4
}
