package app.dialogs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.zalmelia.ai.R
import java.text.SimpleDateFormat
import java.util.Date

/**
 * App-wide hand-offs between screens, the current-date formatter, and a few shared actions.
 */
object DateUtils {

    /** One page on its way to the next screen (crop, filters, text extraction, album). */
    @JvmField
    var currentBitmap: Bitmap? = null

    /** Several pages on their way to the next screen (filters, album). */
    @JvmField
    var multipleBitmaps: ArrayList<Bitmap>? = ArrayList()

    /** The ID card side and the book spread being worked on by the capture screen. */
    @JvmField
    var idCardBitmap: Bitmap? = null

    @JvmField
    var bookBitmap: Bitmap? = null

    /** The capture screen's mode ("Document", "Book", "ID Card", "OCR", "Photo") and ID side. */
    @JvmField
    var scanMode: String? = "Document"

    @JvmField
    var scanSide: String? = "Single"

    /** The tag chosen on the main screen when a scan starts; it picks the scan mode. */
    @JvmField
    var category: String? = null

    /** "Group" when new pages make a new group; otherwise they go into the album open now. */
    @JvmField
    var openMode: String? = null

    /** What a screen left to clear once the next one is started. */
    @JvmField
    var pendingAction: String? = null

    /** The tag that new groups get: the tag chosen on the main screen. */
    @JvmField
    var defaultGroupTag: String? = null

    /** The page editor's chosen font and the watermark's chosen font, by list position. */
    @JvmField
    var selectedFontPosition = 0

    @JvmField
    var selectedWatermarkFontPosition = 0

    /** The page shown on each colour preset of the page editor, and the presets. */
    @JvmField
    var iconBitmap: Bitmap? = null

    @JvmField
    val colorFilters: List<ColorFilter> = listOf(
        ColorMatrixColorFilter(ColorMatrix()),
        ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }),
        ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
            0.393f, 0.769f, 0.189f, 0f, 0f, 0.349f, 0.686f, 0.168f, 0f, 0f, 0.272f, 0.534f, 0.131f, 0f, 0f, 0f, 0f, 0f, 1f, 0f))),
        ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
            1.5f, 0f, 0f, 0f, -60f, 0f, 1.5f, 0f, 0f, -60f, 0f, 0f, 1.5f, 0f, -60f, 0f, 0f, 0f, 1f, 0f))),
        ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
            -1f, 0f, 0f, 0f, 255f, 0f, -1f, 0f, 0f, 255f, 0f, 0f, -1f, 0f, 255f, 0f, 0f, 0f, 1f, 0f)))
    )

    /** The theme setting: its preferences file, key and values. */
    const val themePrefsName = "theme_prefs"
    const val themeKey = "theme_mode"
    const val themeDefault = 0
    const val themeLight = 1
    const val themeDark = 2

    /** The current date and time in [pattern]. */
    @JvmStatic
    fun format(pattern: String): String = SimpleDateFormat(pattern).format(Date())

    /** Asks before leaving a screen whose pages are not saved yet. */
    @JvmStatic
    fun showExitDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.discard_pages)
            .setPositiveButton(R.string.yes) { _, _ -> activity.finish() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** The app's page in the store, to rate it. Throws ActivityNotFoundException with no store. */
    @JvmStatic
    fun openExternalPage(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    }

    @JvmStatic
    fun openPolicy(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))))
    }
}
