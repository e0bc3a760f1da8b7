package app.dialogs

import android.graphics.Bitmap
import java.text.SimpleDateFormat
import java.util.Date

/**
 * App-wide hand-offs between screens, and the current-date formatter.
 */
object DateUtils {

    /** One page on its way to the next screen (crop, filters, text extraction, album). */
    @JvmField
    var currentBitmap: Bitmap? = null

    /** Several pages on their way to the next screen (filters, album). */
    @JvmField
    var multipleBitmaps: ArrayList<Bitmap>? = ArrayList()

    /** The tag that new groups get: the tag chosen on the main screen. */
    @JvmField
    var defaultGroupTag: String? = null

    /** The current date and time in [pattern]. */
    @JvmStatic
    fun format(pattern: String): String = SimpleDateFormat(pattern).format(Date())
}
