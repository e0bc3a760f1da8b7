package app.dialogs

import java.text.SimpleDateFormat
import java.util.Date

/**
 * App-wide hand-offs between screens, and the current-date formatter.
 */
object DateUtils {

    /** The current date and time in [pattern]. */
    @JvmStatic
    fun format(pattern: String): String = SimpleDateFormat(pattern).format(Date())
}
