/*
 * Stand-in for the ad layer's configuration: the unit ids and switches that the splash sets,
 * kept in the app's preferences so they outlive the object. No ad SDK reads them here.
 */
package ads

import android.content.Context

class AdsConfig(context: Context) {
    private val prefs = context.getSharedPreferences("ads_config", Context.MODE_PRIVATE)

    private fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()
    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun setBannerId(id: String) = put("banner_id", id)
    fun setInterstitialId(id: String) = put("interstitial_id", id)
    fun setNativeId(id: String) = put("native_id", id)
    fun setNativeVideoId(id: String) = put("native_video_id", id)
    fun setAppOpenId(id: String) = put("app_open_id", id)
    fun setAppOpenResumeId(id: String) = put("app_open_resume_id", id)
    fun setAdsEnabled(enabled: Boolean) = put("ads_enabled", enabled)
    fun setFacebookBannerId(id: String) = put("fb_banner_id", id)
    fun setFacebookInterstitialId(id: String) = put("fb_interstitial_id", id)
    fun setFacebookRewardedId(id: String) = put("fb_rewarded_id", id)
    fun setFacebookNativeId(id: String) = put("fb_native_id", id)
    fun setInterstitialInterval(interval: String) = put("interstitial_interval", interval)
    fun setNativeInterval(interval: String) = put("native_interval", interval)
    fun setInterstitialEnabled(enabled: Boolean) = put("interstitial_enabled", enabled)
    fun setBannerEnabled(enabled: Boolean) = put("banner_enabled", enabled)
    fun setNativeEnabled(enabled: Boolean) = put("native_enabled", enabled)
    fun setAppOpenEnabled(enabled: Boolean) = put("app_open_enabled", enabled)
    fun setAdNetwork(network: String) = put("ad_network", network)
}
