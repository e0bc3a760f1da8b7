/*
 * Stand-in for Google Play Billing's Purchase: a purchase read from its JSON and signature.
 * f() and b() are the names the app's code calls (acknowledged; product ids).
 */
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    val purchaseState: Int get() = json.optInt("purchaseState", 1)
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged", false)
    val purchaseToken: String get() = json.optString("purchaseToken")

    val products: List<String>
        get() {
            val ids = json.optJSONArray("productIds") ?: return emptyList()
            return (0 until ids.length()).map { ids.getString(it) }
        }

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    fun f(): Boolean = isAcknowledged
    fun b(): List<String> = products
}
