package s6

import app.dialogs.AppPreferences

/**
 * The one store of the premium flag, and of the group that the album opens (as JSON).
 */
class SubscriptionPrefs private constructor() {

    fun isPremium(): Boolean = AppPreferences.holder.get()!!.getBoolean("is_premium", false)

    fun setPremium(premium: Boolean) {
        AppPreferences.holder.get()!!.putBoolean("is_premium", premium)
    }

    companion object SubscriptionHelper {
        @JvmField
        val instance = SubscriptionPrefs()

        @JvmStatic
        fun saveGroupJson(json: String) {
            AppPreferences.holder.get()!!.putString("group_json", json)
        }

        @JvmStatic
        fun getGroupJson(): String? = AppPreferences.holder.get()!!.getString("group_json", null)
    }
}
