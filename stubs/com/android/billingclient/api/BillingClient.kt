/*
 * Stand-in for Google Play Billing's client (no Play Store runs here). It connects at once and
 * answers unpaid: no purchases and no products. Only a test's own calls to [giveTestPurchases]
 * and [giveTestProducts] can hand it purchases and products.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }
        /**
         * Does nothing here, whereas the real builder turns on support for pending purchases.
         */
        fun enablePendingPurchases(): Builder = this
        fun build(): BillingClient = BillingClient(listener)
    }

    fun startConnection(stateListener: BillingClientStateListener) {
        Handler(Looper.getMainLooper()).post {
            stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    /**
     * Empty here: after this call the real client can no longer be used, while this one keeps
     * answering.
     */
    fun endConnection() {}

    fun queryPurchasesAsync(params: QueryPurchasesParams, responseListener: PurchasesResponseListener) {
        // Ignores the product type in [params] and returns every purchase a test gave, whereas
        // Play returns only purchases of that type.
        responseListener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), ArrayList(testPurchases))
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: (BillingResult, MutableList<ProductDetails>) -> Unit) {
        val ids = params.products.map { it.productId }
        listener(BillingResult(BillingResponseCode.OK), testProducts.filter { it.productId in ids }.toMutableList())
    }

    /** No Play Store here: the flow ends at once, paid only with a purchase a test gave. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // Play returns OK once its purchase screen opens and reports a cancel only through the
        // listener; this returns USER_CANCELED itself when no test purchase exists.
        val result = if (testPurchases.isEmpty()) BillingResult(BillingResponseCode.USER_CANCELED) else BillingResult(BillingResponseCode.OK)
        Handler(Looper.getMainLooper()).post {
            listener?.onPurchasesUpdated(result, if (testPurchases.isEmpty()) null else ArrayList(testPurchases))
        }
        return result
    }

    /**
     * Answers OK without removing anything, so a consumed test purchase is still returned by
     * queryPurchasesAsync, whereas Play no longer returns it.
     */
    fun consumeAsync(params: ConsumeParams, listener: (BillingResult, String) -> Unit) =
        listener(BillingResult(BillingResponseCode.OK), params.purchaseToken)

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val NETWORK_ERROR = 12
        const val BILLING_UNAVAILABLE = 3
        const val FEATURE_NOT_SUPPORTED = -2
        const val ITEM_ALREADY_OWNED = 7
    }

    object ProductType {
        const val SUBS = "subs"
    }

    companion object {
        private val testPurchases = ArrayList<Purchase>()
        private val testProducts = ArrayList<ProductDetails>()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)

        /** For tests only: the purchases that queryPurchasesAsync answers with. */
        @JvmStatic
        fun giveTestPurchases(purchases: List<Purchase>) {
            testPurchases.clear()
            testPurchases.addAll(purchases)
        }

        /** For tests only: the products that queryProductDetailsAsync answers with. */
        @JvmStatic
        fun giveTestProducts(products: List<ProductDetails>) {
            testProducts.clear()
            testProducts.addAll(products)
        }
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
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

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = ConsumeParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(val products: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder internal constructor() {
            private var id = ""
            private var type = ""
            fun setProductId(id: String) = apply { this.id = id }
            fun setProductType(type: String) = apply { this.type = type }
            fun build() = Product(id, type)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var products: List<Product> = emptyList()
        fun setProductList(products: List<Product>) = apply { this.products = products }
        fun build() = QueryProductDetailsParams(products)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val productDetailsParams: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails?, val offerToken: String) {
        class Builder internal constructor() {
            private var details: ProductDetails? = null
            private var token = ""
            fun setProductDetails(details: ProductDetails) = apply { this.details = details }
            fun setOfferToken(token: String) = apply { this.token = token }
            fun build() = ProductDetailsParams(details, token)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var list: List<ProductDetailsParams> = emptyList()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun build() = BillingFlowParams(list)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/** A product as the store describes it; here only a test makes one. */
class ProductDetails(
    val productId: String,
    val productType: String,
    val name: String,
    val description: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?
) {
    class SubscriptionOfferDetails(val basePlanId: String, val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val formattedPrice: String, val billingPeriod: String, val recurrenceMode: Int)
}
