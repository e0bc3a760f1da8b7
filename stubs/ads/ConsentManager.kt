/*
 * Stand-in for the ad-consent (UMP) form. No consent service is reachable here: no form is
 * required, so gathering completes at once.
 */
package ads

import android.app.Activity

object ConsentManager {
    fun interface Listener {
        fun onComplete()
    }

    @JvmStatic
    fun gather(activity: Activity, testDeviceIds: List<String>, listener: Listener) {
        listener.onComplete()
    }
}
