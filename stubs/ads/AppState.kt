/*
 * Stand-in for the ad layer's app-state flags, which decide whether an app-open ad may show.
 * Nothing here reads them; they are kept as the app sets them.
 */
package ads

object AppState {
    @JvmField var isInBackground = false
    @JvmField var introShown = false
    @JvmField var isForeground = false
    @JvmField var isActive = false
    @JvmField var isCaptureActive = false
}
