/*
 * Stand-in for the app's ad layer (interstitial, banner and native ads over an ad SDK).
 * No ad SDK runs here: it shows no ad, and every interstitial call runs its continuation
 * at once, since the screens navigate only from that continuation.
 */
package ads

import android.app.Activity
import android.view.View

class AdController private constructor() {

    /** Counts the navigations that could show an interstitial. */
    @JvmField
    var clickCount = 0

    /** Would show an interstitial when due; runs [next] when it is closed (here: at once). */
    fun showAd(force: Boolean, activity: Activity, next: Runnable) {
        next.run()
    }

    /** Would load a banner or native ad into [container]; leaves [placeholder] hidden instead. */
    fun showBanner(activity: Activity, container: View?, placeholder: View?) {
        container?.visibility = View.GONE
        placeholder?.visibility = View.GONE
    }

    companion object {
        private val controller = AdController()

        @JvmStatic
        fun getInstance(): AdController = controller
    }
}
