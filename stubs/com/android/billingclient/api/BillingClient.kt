/*
 * Stand-in for Google Play Billing's client (no Play Store runs here). It connects at once and
 * answers unpaid: no purchases and no products. Only a test's own call to [giveTestPurchases]
 * can hand it purchases.
 */
package com.android.billingclient.api

import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }
        fun enablePendingPurchases(): Builder = this
        fun build(): BillingClient = BillingClient(listener)
    }

    fun startConnection(stateListener: BillingClientStateListener) {
        Handler(Looper.getMainLooper()).post {
            stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    fun endConnection() {}

    fun queryPurchasesAsync(params: QueryPurchasesParams, responseListener: PurchasesResponseListener) {
        responseListener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), ArrayList(testPurchases))
    }

    object BillingResponseCode {
        const val OK = 0
        const val ITEM_UNAVAILABLE = 4
    }

    companion object {
        private val testPurchases = ArrayList<Purchase>()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)

        /** For tests only: the purchases that queryPurchasesAsync answers with. */
        @JvmStatic
        fun giveTestPurchases(purchases: List<Purchase>) {
            testPurchases.clear()
            testPurchases.addAll(purchases)
        }
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder internal constructor() {
        private var productType = ""
        fun setProductType(type: String): Builder = apply { productType = type }
        fun build(): QueryPurchasesParams = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
