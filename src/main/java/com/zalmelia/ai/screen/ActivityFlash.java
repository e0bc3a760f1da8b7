/*
 * Drives the launch screen: onCreate sets fullscreen, fills an ad configuration, builds the
 * billing client and seeds default tags on first launch. With a network, it connects billing,
 * queries subscriptions off the main thread to set the premium flag, and starts the consent flow
 * after a delay. Without a network, it waits 1.5 seconds and then shows the start button or moves
 * on. Finishing consent always reaches navigateNext, which either shows the start button or opens
 * the introduction or main screen and finishes. The start button clears its flag and repeats the
 * billing connection, so the next navigateNext moves on.
 */
package com.zalmelia.ai.screen;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.QueryPurchasesParams;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zalmelia.ai.MyApplications;
import com.zalmelia.ai.data_models.TagsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import databinding.FlashBinding;

import ads.AdsConfig;
import ads.ConsentManager;

import s6.SubscriptionPrefs;

import app.dialogs.AppPrefs;
import app.dialogs.DateUtils;
import app.dialogs.TagDialogs;

public final class ActivityFlash extends ActBase {

    // Billing
    private BillingClient billingClient;
    /**
     * setPurchased is only ever called with true in this activity, so once a qualifying purchase
     * is seen the flag stays set.
     */
    private boolean hasPurchased = false;

    // ViewBinding
    private FlashBinding binding;

    public final void setPurchased(final boolean value) {
        this.hasPurchased = value;
    }

    /**
     * Fills a new AdsConfig with unit IDs, intervals and enable flags. The config is built here
     * and not stored in a field of this activity.
     */
    private void setupAds() {
        final AdsConfig config = new AdsConfig(this);
        config.setBannerId("ca-app-pub-3940256099942544/9214589741");
        config.setInterstitialId("ca-app-pub-3940256099942544/1033173712");
        config.setNativeId("ca-app-pub-3940256099942544/2247696110");
        config.setNativeVideoId("ca-app-pub-3940256099942544/1044960115");
        config.setAppOpenId("ca-app-pub-3940256099942544/9257395921");
        config.setAppOpenResumeId("ca-app-pub-3940256099942544/9257395921");
        config.setAdsEnabled(true);
        config.setFacebookBannerId("IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID");
        config.setFacebookInterstitialId("VID_HD_9_16_39S_APP_INSTALL#YOUR_PLACEMENT_ID");
        config.setFacebookRewardedId("VID_HD_9_16_39S_APP_INSTALL#YOUR_PLACEMENT_ID");
        config.setFacebookNativeId("VID_HD_9_16_39S_APP_INSTALL#YOUR_PLACEMENT_ID");
        config.setInterstitialInterval("3");
        config.setNativeInterval("4");
        config.setInterstitialEnabled(true);
        config.setBannerEnabled(true);
        config.setNativeEnabled(true);
        config.setAppOpenEnabled(true);
        config.setAdNetwork("AM");
    }

    private void startBillingConnection() {
        // checkNotNull throws if the client was not built, so onCreate must create it before any
        // connection attempt, including the one started by the start button.
        Intrinsics.checkNotNull(this.billingClient);
        this.billingClient.startConnection(new BillingClientStateListener() {

            /** Called when billing setup has finished. */
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                // Each setup callback creates its own single-thread executor, which runs the
                // purchase query off the main thread and ends its thread once the query is done.
                final ExecutorService executor =
                        Executors.newSingleThreadExecutor();
                final ActivityFlash self = ActivityFlash.this;
                executor.execute(() -> queryPurchases(self));
                executor.shutdown();
                final ActivityFlash dlg = ActivityFlash.this;
                // Consent starts about one second after setup; the wait is posted to the UI
                // thread's queue, not slept there.
                dlg.runOnUiThread(() -> delayedConsentFlowLong(dlg));
            }

            /** Called when the billing service connection is lost. */
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection still leads to consent, after 100 ms instead of 1000 ms, so
                // the screen moves on without subscription data.
                Log.e("BILLING_CLIENT", "onBillingServiceDisconnected");
                final ActivityFlash dlg = ActivityFlash.this;
                dlg.runOnUiThread(() -> delayedConsentFlow(dlg));
            }

            /** After a disconnect: short delay, then the consent request. */
            private static void delayedConsentFlow(final ActivityFlash act) {
                new Handler(Looper.getMainLooper()).postDelayed(act::requestConsent, 100L);
            }

            /**
             * Queries active subscriptions and applies the premium / not-paid state.
             */
            private static void queryPurchases(final ActivityFlash act) {
                // The query asks for "subs" products only, and its callback passes the list to
                // handlePurchases.
                final BillingClient client = act.billingClient;
                Intrinsics.checkNotNull(client);
                client.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType("subs")
                                .build(),
                        (billingResult, purchaseList) -> handlePurchases(act, billingResult, purchaseList));
            }

            /** Processes the purchases list from queryPurchasesAsync. */
            private static void handlePurchases(final ActivityFlash act, final BillingResult billingResult, final List<Purchase> purchaseList) {
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                Intrinsics.checkNotNullParameter(purchaseList, "purchaseList");
                // Entries are checked in order, so a later entry that is null or fails f() clears
                // premium even after an earlier one set it. An empty list changes nothing.
                // Example: [qualifying, null] ends with premium false while hasPurchased stays
                // true.
                for (final Purchase purchase : purchaseList) {
                    if (purchase == null || !purchase.f()) {
                        SubscriptionPrefs.instance.setPremium(false);
                        continue;
                    }
                    act.setPurchased(true);
                    SubscriptionPrefs.instance.setPremium(true);
                    final int skuCount = purchase.b().size();
                    // Logs the purchased products.
                    for (int i = 0; i < skuCount; i++) {
                        Log.e("BILLING_CLIENT", ((String) purchase.b().get(i)).toString());
                    }
                }
            }

            private static void delayedConsentFlowLong(final ActivityFlash act) {
                new Handler(Looper.getMainLooper()).postDelayed(act::requestConsent, 1000L);
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FlashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Fullscreen flags.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupAds();
        // The splash-showing flag is set here and cleared in navigateNext.
        MyApplications.Companion.setSplashShowing(true);

        // Updates delivered to this listener are only checked for a null result. Pending purchases
        // are enabled on the builder before build.
        billingClient = BillingClient.newBuilder(this)
                .setListener((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases))
                .enablePendingPurchases()
                .build();

        // First-launch seeding
        if (!AppPrefs.INSTANCE.isTagsAdded()) {
            // With the clock at 1000, the five tags get IDs ID_1000 to ID_1004 with these names in
            // this order; the loop bound matches the array's five entries. setTagsAdded is called
            // afterwards, so seeding happens only on first launch.
            final String[] defaultTags = {
                    "All Docs", "Business Card", "ID Card", "Academic", "Personal"
            };
            for (int i = 0; i < 5; i++) {
                final TagsModel tagModel = new TagsModel();
                // The index keeps the IDs of tags seeded within one millisecond apart.
                tagModel.setTagID("ID_" + (System.currentTimeMillis() + i));
                tagModel.setTagName(defaultTags[i]);
                tagModel.setTagDate(DateUtils.format("yyyy-MM-dd  hh:mm a"));
                TagDialogs.helper.saveTag(tagModel, this);
            }
            AppPrefs.INSTANCE.setTagsAdded(true);
        }

        // Click listener for "start".
        binding.startButton.setOnClickListener(view -> onStartClick(this, view));

        // No network -> just show splash after a delay; otherwise start the billing connection.
        if (!AppPrefs.isNetworkConnected(this)) {
            // Offline, billing and consent are skipped and showSplashOrNavigate decides after 1500
            // ms. The return keeps startBillingConnection from running.
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> showSplashOrNavigate(this),
                    1500L);
            return;
        }
        startBillingConnection();
    }

    /** Purchase updates are not handled here. */
    private static void onPurchasesUpdated(final BillingResult res, List<?> list) {
        // checkNotNullParameter throws for a null result; nothing else happens.
        Intrinsics.checkNotNullParameter(res, "billingResult");
    }

    /** Clears the start-screen flag and retries the billing connection. */
    private static void onStartClick(final ActivityFlash act, View view) {
        // Clearing the flag first means the navigateNext reached after this new connection opens
        // the next screen instead of showing the button again.
        AppPrefs.INSTANCE.setShowSplashButton(false);
        act.startBillingConnection();
    }

    // Internal helpers

    private static void showSplashOrNavigate(final ActivityFlash act) {
        // When the button is shown on this offline path, the splash-showing flag stays set until a
        // later navigateNext clears it.
        if (AppPrefs.INSTANCE.isShowSplashButton()) {
            act.binding.startButton.setVisibility(View.VISIBLE);
            act.binding.loadingView.setVisibility(View.GONE);
        } else {
            act.navigateNext();
        }
    }

    private void requestConsent() {
        final ArrayList<String> deviceIds = new ArrayList<String>();
        // The device ID list passed to ConsentManager.gather holds a single fixed entry.
        deviceIds.add("TEST_DEVICE_ID");
        ConsentManager.gather(this, deviceIds, new ConsentManager.Listener() {
            @Override
            public void onComplete() {
                onConsentFinished(ActivityFlash.this);
            }
        });
    }

    /** Consent flow terminal step: decide whether to show splash or next destination. */
    private static void onConsentFinished(final ActivityFlash act) {
        act.navigateNext();
    }

    private void navigateNext() {
        // The flag is cleared on every call, including when the start button is shown instead of
        // navigating.
        MyApplications.Companion.setSplashShowing(false);

        if (AppPrefs.INSTANCE.isShowSplashButton()) {
            binding.startButton.setVisibility(View.VISIBLE);
            binding.loadingView.setVisibility(View.GONE);
        } else if (AppPrefs.INSTANCE.isFirstUser()) {
            // finish removes this screen from the back stack, so Back from the next screen does
            // not return here.
            startActivity(new Intent(this, ActIntroduction.class));
            finish();
        } else {
            startActivity(new Intent(this, ActMain.class));
            finish();
        }
    }
}
