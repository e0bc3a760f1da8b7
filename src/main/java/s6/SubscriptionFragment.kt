/*
 * Shows a full-screen dialog that lists up to three subscription offers, lets the user buy one
 * through the billing library, and saves a premium status once a purchase goes through. When the
 * view is created, a BillingClient is built and connected, and the single subscription product is
 * queried on a worker thread. Each offer of that product becomes a ProductItem in itemArrayList,
 * and the first three titles fill the plan text views. A plan tap copies that item's index into
 * selectedOfferIndex, then opens another connection that queries the product again and launches
 * checkout for the offer at that position. Purchase results come back through purchasesListener
 * into onPurchasesUpdated and handlePurchase, which verify, acknowledge, save the premium flag and
 * restart from ActivityFlash.
 */
package s6

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.Purchase
import com.zalmelia.ai.R
import com.zalmelia.ai.screen.ActivityFlash
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Holds the dialog's views, the BillingClient and the parsed offers; all of these are set in
 * onCreateView, so members that dereference them with !! must not run before it.
 */
class SubscriptionFragment : DialogFragment() {

    private var rootView: View? = null
    private var plan1Layout: LinearLayout? = null
    private var plan2Layout: LinearLayout? = null
    private var plan3Layout: LinearLayout? = null
    /**
     * The plan text views can be read from outside but are only assigned here, in onCreateView.
     */
    var plan1Text: TextView? = null
        private set
    var plan2Text: TextView? = null
        private set
    var plan3Text: TextView? = null
        private set
    private var termsText: TextView? = null
    private var closeButton: ImageView? = null
    /**
     * Stays visible until updatePlanTexts hides it after the offer query is posted.
     */
    var progressBar: ProgressBar? = null
        private set

    /**
     * Built in onCreateView with purchasesListener and pending purchases enabled;
     * loadProductDetails and launchPurchaseFlow each call startConnection on it, and onDestroyView
     * ends it.
     */
    private var billingClient: BillingClient? = null
    /**
     * Set true for an already owned purchase, a newly acknowledged one, or an OK acknowledgement
     * result.
     */
    private  var subscribed:Boolean = false


    /**
     * Filled by logProductDetails on the billing callback thread and read on the UI thread by
     * updatePlanTexts and the click handlers; it is lateinit, so touching it before onCreateView
     * creates it throws.
     */
    private lateinit var itemArrayList:ArrayList<ProductItem>
    /**
     * Position in the product's subscriptionOfferDetails list that launchOfferFlow buys; it starts
     * at 0 and only the plan click handlers change it.
     */
    var selectedOfferIndex: Int = 0
        private set

    /**
     * Registered on the BillingClient builder, so every purchase update from a launched billing
     * flow arrives in onPurchasesUpdated.
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    /**
     * Passed to acknowledgePurchase in handlePurchase, so each acknowledgement result reaches
     * onAcknowledged.
     */
    private var acknowledgeListener = AcknowledgePurchaseResponseListener { billingResult ->
        onAcknowledged(billingResult)
    }

    /**
     * Buys the offer behind the first item only when itemArrayList holds at least one item with a
     * non-empty title; with an empty list, as before the offers load, a tap does nothing.
     */
    private fun onPlan1Click(v: View) {
        if(itemArrayList.size>=1){
            if(!TextUtils.isEmpty(itemArrayList[0].title)){
                if(itemArrayList[0].title.isNotEmpty()){
                    selectedOfferIndex=itemArrayList[0].index
                    launchPurchaseFlow()
                }
            }
        }

    }

    /**
     * Same rule for the second item: with a list of size 1, the size check fails and no flow
     * starts.
     */
    private fun onPlan2Click(v: View) {
        if(itemArrayList.size>=2){
            if(!TextUtils.isEmpty(itemArrayList[1].title)){
                if(itemArrayList[1].title.isNotEmpty()){
                    selectedOfferIndex = itemArrayList[1].index
                    launchPurchaseFlow()
                }
            }
        }

    }

    /**
     * Same rule for the third item, which needs at least three parsed offers.
     */
    private fun onPlan3Click(v: View) {
        if(itemArrayList.size>=3){
            if(!TextUtils.isEmpty(itemArrayList[2].title)){
                if(itemArrayList[2].title.isNotEmpty()){
                    selectedOfferIndex = itemArrayList[2].index
                    launchPurchaseFlow()
                }
            }
        }

    }

    /**
     * Closes the dialog; onDestroyView then ends the billing connection.
     */
    private fun onCloseClick(v: View) {
        dismiss()
    }

    /**
     * Opens a fixed web address in whatever activity handles ACTION_VIEW; both links in the terms
     * text lead here.
     */
    private fun openWebsite() {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://google.com"))
        startActivity(i)
    }

    /**
     * Maps the result of a purchase update to per-purchase handling or a short toast. Only OK with
     * a non-null list goes on to handlePurchase; OK with a null list matches no other branch and
     * falls to the else toast with the debug message.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                purchases.forEach { purchase ->
                    handlePurchase(purchase)
                }
            }
            // Marks the user as subscribed in memory only; the premium preference is not saved on
            // this path.
            billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Toast.makeText(requireActivity(), "Already Subscribed", Toast.LENGTH_SHORT).show()
                subscribed=true
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                Toast.makeText(requireActivity(), "Feature not supported", Toast.LENGTH_SHORT).show()
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                Toast.makeText(requireActivity(), "Canceled", Toast.LENGTH_SHORT).show()
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Toast.makeText(requireActivity(), "Billing Unavailable", Toast.LENGTH_SHORT).show()
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR -> {
                Toast.makeText(requireActivity(), "Network Error", Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(requireActivity(), "Error : "+billingResult.debugMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Handles one purchase according to its state; only a PURCHASED purchase that passes the
     * signature check and is not yet acknowledged changes the stored premium status.
     */
    private fun handlePurchase(purchase: Purchase) {

        // The consume request is built and sent for every purchase before its state is checked,
        // and its outcome goes to onAcknowledgeResponse.
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient!!.consumeAsync(consumeParams) { billingResult, outToken ->
            onAcknowledgeResponse(billingResult, outToken)
        }

        when {
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED -> {
                // A failed signature check ends here with a toast, so neither the acknowledgement
                // nor the premium flag happens.
                if (!verifySignature(purchase.originalJson, purchase.signature)) {
                    Toast.makeText(requireActivity(), "Invalid Purchase", Toast.LENGTH_SHORT).show()
                    return
                }
                // An already acknowledged purchase only gets a toast; acknowledging, saving the
                // flag and restarting run only while isAcknowledged is false.
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    // The acknowledgement completes asynchronously; subscribed and the preference
                    // are set right away without waiting for onAcknowledged.
                    billingClient!!.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener)
                    subscribed=true

                    SubscriptionPrefs.instance.setPremium(true)
                    // Restart from the splash screen with a fresh task
                    val intent = Intent(requireActivity(), ActivityFlash::class.java)
                    // CLEAR_TOP finishes the activities above an existing ActivityFlash, and
                    // NEW_TASK lets it start outside the current task.
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    requireActivity().startActivity(intent)


                } else {
                    Toast.makeText(requireActivity(), "Already Subscribed", Toast.LENGTH_SHORT).show()
                }
            }
            // A pending purchase only shows a toast; nothing is acknowledged or saved for it here.
            purchase.purchaseState == Purchase.PurchaseState.PENDING -> {
                Toast.makeText(requireActivity(), "Already Pending", Toast.LENGTH_SHORT).show()
            }
            purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                Toast.makeText(requireActivity(), "Unspecified State", Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(requireActivity(), "Error", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Receives the consume result; both branches are empty, so the outcome and the returned token
     * are ignored.
     */
    private fun onAcknowledgeResponse(billingResult: BillingResult, outToken: String) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {

            }
            else -> {

            }
        }
    }
    /**
     * Delegates to LicenseVerifier.SignatureChecker.verify; an IOException counts as an invalid
     * signature, while any other exception reaches the caller.
     */
    private fun verifySignature(originalJson: String, signature: String): Boolean {
        return try {
            LicenseVerifier.SignatureChecker.verify("your_license_key", originalJson, signature)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Only an OK acknowledgement sets subscribed; a failure leaves it as it was.
     */
    private fun onAcknowledged(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            subscribed=true
        }
    }

    /**
     * Connects the client and, once setup finishes, fills itemArrayList from the subscription
     * product's offers and then shows the first three titles.
     */
    private fun loadProductDetails() {
        billingClient!!.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The product query runs on a worker thread; the plan texts are filled on the UI thread
                val executorService = Executors.newSingleThreadExecutor()
                executorService.execute {
                    queryProductDetails(billingResult)
                }
                // updatePlanTexts is posted without waiting for the query task, so it shows only
                // the items appended before its 100 ms pause ends; the progress bar is hidden
                // either way.
                requireActivity().runOnUiThread { updatePlanTexts() }
            }

            // Only logs the event; nothing reconnects here.
            override fun onBillingServiceDisconnected() {
                Log.e("BILLING_CLIENT", "onBillingServiceDisconnected")
            }

            // Builds a query for the one subscription product and sends it only when setup
            // returned OK; on any other code no request is made and itemArrayList stays empty.
            private fun queryProductDetails(billingResult: BillingResult) {
                val productList =
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("your_subs")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                val params = QueryProductDetailsParams.newBuilder().setProductList(productList)


                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    billingClient!!.queryProductDetailsAsync(params.build()) { br, productDetailsList ->
                        logProductDetails(br, productDetailsList)
                    }
                }
            }

            // Turns every subscription offer of every returned product into one ProductItem,
            // appended in offer order; a product with null subscriptionOfferDetails adds nothing.
            private fun logProductDetails(
                billingResult: BillingResult,
                productDetailsList: MutableList<ProductDetails>
            ) {

                for(i in productDetailsList){
                    // For each product, this inner loop logs the id and type of every product in
                    // the list.
                    for(j in productDetailsList){

                        Log.e("ItemArrayListMainNew___",j.productId+" === "+j.productType)
                    }
                    if(i.subscriptionOfferDetails!=null){
                        for (k in i.subscriptionOfferDetails!!.indices){
                            Log.e(
                                "ItemArrayListMainNew",
                                i.productId+
                                        " === "+
                                        i.productType
                                        +" === "
                                        +i.subscriptionOfferDetails
                                        +" === "
                                        +i.description)
                            var title = i.name
                            // Price and period come from the offer's first pricing phase; an offer
                            // with an empty phase list would throw here.
                            val PriceForPhase =
                                i.subscriptionOfferDetails!![k].pricingPhases.pricingPhaseList[0]
                                    .formattedPrice
                            var period = i.subscriptionOfferDetails!![k].pricingPhases.pricingPhaseList[0]
                                .billingPeriod

                            var temp = i.subscriptionOfferDetails!![k].pricingPhases.pricingPhaseList[0]
                                .recurrenceMode
                            var strTemp = temp.toString()
                            // isTrialOffer is true only when recurrenceMode prints as "2"; both
                            // branches below map the same five period codes.
                            var isTrialOffer: Boolean = (strTemp=="2")

                            // Each of the five listed ISO 8601 period codes becomes an empty
                            // string, so a first phase of 4.99 with P1M leaves desc as just 4.99;
                            // any other code, such as P3M, stays appended after the price.
                            if (isTrialOffer) {
                                when (period) {
                                    "P3W" -> {
                                        period = ""
                                    }
                                    "P6M" -> {
                                        period = ""
                                    }
                                    "P1M" -> {
                                        period = ""
                                    }
                                    "P1W" -> {
                                        period = ""
                                    }
                                    "P1Y" -> {
                                        period = ""
                                    }
                                }
                            } else {
                                when (period) {
                                    "P3W" -> {
                                        period = ""
                                    }
                                    "P6M" -> {
                                        period = ""
                                    }
                                    "P1W" -> {
                                        period = ""
                                    }
                                    "P1M" -> {
                                        period = ""
                                    }
                                    "P1Y" -> {
                                        period = ""
                                    }
                                }
                            }
                            var desc = PriceForPhase+period

                            // Phases after the first each add one line: the base plan id to the
                            // title and that phase's price and period text to desc. For two phases
                            // priced 0.99 and 4.99 under base plan monthly, the title becomes the
                            // name, a newline and monthly, and desc gains a second line that
                            // starts with 4.99.
                            for (j in 0..i.subscriptionOfferDetails!![k].pricingPhases.pricingPhaseList.size-1){
                                if(j>0){
                                    var TempPrice=i.subscriptionOfferDetails!![k].pricingPhases.pricingPhaseList[j]
                                        .formattedPrice
                                    var TempPeriod=i.subscriptionOfferDetails!![k].pricingPhases.pricingPhaseList[j]
                                        .billingPeriod
                                    when (period) {
                                        "P3W" -> {
                                            TempPeriod = ""
                                        }
                                        "P6M" -> {
                                            TempPeriod = ""
                                        }
                                        "P1W" -> {
                                            TempPeriod = ""
                                        }
                                        "P1M" -> {
                                            TempPeriod = ""
                                        }
                                        "P1Y" -> {
                                            TempPeriod = ""
                                        }
                                    }
                                    title=title+"\n"+i.subscriptionOfferDetails!![k].basePlanId
                                    desc=desc+"\n"+TempPrice+TempPeriod
                                }
                            }
                            // k, the offer's position in subscriptionOfferDetails, goes into the
                            // item; the click handlers later copy each item's index into
                            // selectedOfferIndex, which launchOfferFlow uses to pick the offer
                            // again.
                            val item = ProductItem(title, desc, k)
                            itemArrayList.add(item)
                        }
                    }
                }
            }

            // Runs on the UI thread: after a 100 ms pause it logs the list, hides the progress bar
            // and puts the titles of the first three items into plan1Text to plan3Text. A slot
            // with no item or an empty title keeps its layout text.
            private fun updatePlanTexts() {
                Thread.sleep(100)
                for(j in 0..itemArrayList.size-1){
                    Log.e("ItemArrayList",itemArrayList[j].title+" =|=|= "+itemArrayList[j].price+" =|=|= "+itemArrayList[j].index)
                }
                progressBar!!.setVisibility(View.GONE)
                if(itemArrayList.size>=1){
                    if(!TextUtils.isEmpty(itemArrayList[0].title)){
                        if(itemArrayList[0].title.isNotEmpty()){
                            plan1Text?.setText(itemArrayList[0].title)
                        }
                    }
                }

                if(itemArrayList.size>=2){
                    if(!TextUtils.isEmpty(itemArrayList[1].title)){
                        if(itemArrayList[1].title.isNotEmpty()){
                            plan2Text?.setText(itemArrayList[1].title)
                        }
                    }
                }

                if(itemArrayList.size>=3){
                    if(!TextUtils.isEmpty(itemArrayList[2].title)){
                        if(itemArrayList[2].title.isNotEmpty()){
                            plan3Text?.setText(itemArrayList[2].title)
                        }
                    }
                }
            }
        })
    }

    /**
     * Opens another connection, queries the product again and starts checkout for the offer at
     * selectedOfferIndex; a setup result other than OK starts nothing.
     */
    private fun launchPurchaseFlow() {
        billingClient!!.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val productList =
                        listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("your_subs")
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()
                        )
                    val params = QueryProductDetailsParams.newBuilder().setProductList(productList)

                    billingClient!!.queryProductDetailsAsync(params.build()) { billingResult, productDetailsList ->
                        launchOfferFlow(billingResult, productDetailsList)
                    }
                }
            }

            // A disconnect during checkout setup is ignored.
            override fun onBillingServiceDisconnected() {

            }

            // Launches one billing flow for each returned product. subscriptionOfferDetails is
            // dereferenced with !!, so a product without offers throws, and selectedOfferIndex
            // must be below that product's offer count.
            private fun launchOfferFlow(
                billingResult: BillingResult,
                productDetailsList: MutableList<ProductDetails>
            ) {
                for (i in productDetailsList) {

                    // The offer token tells the billing flow which offer of the product to charge;
                    // selectedOfferIndex is the k that logProductDetails stored for the tapped
                    // item.
                    val offerToken =
                        i.subscriptionOfferDetails!![selectedOfferIndex].offerToken

                    val productDetailsParamsList =
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(i)
                                .setOfferToken(offerToken)
                                .build()
                        )

                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

                    // Called from a billing callback, so requireActivity throws if the dialog has
                    // been detached by then.
                    billingClient!!.launchBillingFlow(requireActivity(), billingFlowParams)
                }
            }
        })
    }

    /**
     * Turns the privacy policy and terms of use phrases inside terms_text into tappable green
     * links, both of which call openWebsite. It needs termsText to be bound, so onCreateView calls
     * it after findViewById.
     */
    fun setupTermsText() {

        termsText!!.isClickable = true
        // LinkMovementMethod routes taps on the text to the onClick handlers of the
        // ClickableSpans.
        termsText!!.movementMethod = LinkMovementMethod.getInstance()
        val text = getString(R.string.terms_text)
        val privacyPolicyText = getString(R.string.privacy_policy)
        val termsOfUseText = getString(R.string.terms_of_use)
        val spannableString = SpannableString(text)
        val privacyPolicyClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                openWebsite()
            }

            // Colours the link text green after super has applied the default span styling.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.green)
                ds.isUnderlineText
            }
        }
        val termsOfUseClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                openWebsite()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.green)
                ds.isUnderlineText
            }
        }
        // Each span covers the first occurrence of its phrase in terms_text; if a phrase is
        // missing, indexOf returns -1 and setSpan rejects the negative start.
        spannableString.setSpan(
            privacyPolicyClickableSpan,
            text.indexOf(privacyPolicyText),
            text.indexOf(privacyPolicyText) + privacyPolicyText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            termsOfUseClickableSpan,
            text.indexOf(termsOfUseText),
            text.indexOf(termsOfUseText) + termsOfUseText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        termsText!!.text = spannableString
    }

    /**
     * Gives the dialog the full-screen style resource.
     */
    override fun getTheme(): Int {
        return R.style.FullScreenDialogTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Allows the dialog to be dismissed with the back button as well as the close button.
        isCancelable = true
    }

    /**
     * Binds the views, then builds the billing client and starts loading the offers. This order
     * matters: setupTermsText needs termsText, and the callbacks of loadProductDetails need
     * itemArrayList and billingClient to be set already.
     */
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = layoutInflater.inflate(R.layout.aa_subscription, container, false)

        plan1Layout = rootView?.findViewById(R.id.plan1_layout)
        plan2Layout = rootView?.findViewById(R.id.plan2_layout)
        plan3Layout = rootView?.findViewById(R.id.plan3_layout)
        plan1Text = rootView?.findViewById(R.id.plan1_text)
        plan2Text = rootView?.findViewById(R.id.plan2_text)
        plan3Text = rootView?.findViewById(R.id.plan3_text)
        termsText = rootView?.findViewById(R.id.terms_text)
        closeButton = rootView?.findViewById(R.id.close_button)
        progressBar = rootView?.findViewById(R.id.progress_bar)

        setupTermsText()

        itemArrayList= ArrayList()
        billingClient = BillingClient
            .newBuilder(requireActivity())
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build()
        loadProductDetails()

        plan1Layout!!.setOnClickListener { onPlan1Click(it) }
        plan2Layout!!.setOnClickListener { onPlan2Click(it) }
        plan3Layout!!.setOnClickListener { onPlan3Click(it) }

        closeButton!!.setOnClickListener { onCloseClick(it) }

        // For users already stored as premium, the margins around the terms text are cleared; the
        // cast requires its parent to be a LinearLayout.
        if(SubscriptionPrefs.instance.isPremium()){
            val params=termsText!!.layoutParams
            (params as LinearLayout.LayoutParams).setMargins(0,0,0,0)
            termsText!!.layoutParams=params
        }

        return rootView
    }

    /**
     * Ends the billing connection when the dialog's view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        billingClient?.endConnection()
    }
}
