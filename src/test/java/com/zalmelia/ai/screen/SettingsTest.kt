/*
 * Opens settings from the main screen and follows its rows: the tag list, the subscription sheet,
 * the option and dark-mode switches, the trash bin and the outside links. settings() returns both
 * main and settings so results can be passed back up the chain with receiveResult. Each test
 * starts from the five default tags in TAGS, built by tags(), which adds any extra names after the
 * defaults. Test products and purchases set on BillingClient persist past the test, so the test
 * that sets them clears them in finally.
 */
package com.zalmelia.ai.screen

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ActivityHelper
import app.dialogs.AppPrefs
import app.dialogs.TagDialogs
import com.zalmelia.ai.Fixtures
import com.zalmelia.ai.Fixtures.dialogView
import com.zalmelia.ai.Fixtures.group
import com.zalmelia.ai.Fixtures.follow
import com.zalmelia.ai.Fixtures.settle
import com.zalmelia.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import s6.SubscriptionFragment
import s6.SubscriptionPrefs

/** Settings as the main screen opens it: subscription sheet, tags, trash and the outside links. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun setUp() {
        Fixtures.reset()
        AppPrefs.isShowCase = true
        AppPrefs.saveTagsList(TAGS)
    }



    private fun settings(): Pair<ActMain, ActSetting> {
        val main = Fixtures.main()
        main.findViewById<View>(R.id.settings_button).performClick()
        // Main is returned too for tests that check it after settings closes.
        return main to follow(main, ActSetting::class.java)
    }

    @Test
    fun addedTagReachesTheMainScreen() {
        val (main, settings) = settings()
        settings.findViewById<View>(R.id.tagsRow).performClick()
        val tags = follow(settings, ActTagsList::class.java)
        tags.findViewById<View>(R.id.addButton).performClick()
        (dialogView(R.id.tags_name) as EditText).setText("Receipts")
        dialogView(R.id.linear_done).performClick()
        tags.onBackPressed()
        // Results are passed back by hand, tags to settings, then settings to main, so each
        // screen's onActivityResult runs in order.
        shadowOf(settings).receiveResult(Intent(settings, ActTagsList::class.java), shadowOf(tags).resultCode, null)
        settings.onBackPressed()
        shadowOf(main).receiveResult(Intent(main, ActSetting::class.java), shadowOf(settings).resultCode, null)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        // The five defaults plus Receipts make 6 rows once main has taken the result.
        assertEquals(6, main.findViewById<RecyclerView>(R.id.tag_list).adapter!!.itemCount)
    }

    @Test
    fun defaultTagsCannotBeEditedOrDeleted() {
        // Six tags: the five defaults, then Mine at index 5.
        AppPrefs.saveTagsList(tags("Mine"))
        val (_, settings) = settings()
        settings.findViewById<View>(R.id.tagsRow).performClick()
        val tags = follow(settings, ActTagsList::class.java)
        val list = tags.findViewById<RecyclerView>(R.id.recycler_view)
        // Row 0 is a default tag, so its delete icon is hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteIcon).visibility)
        Fixtures.row(list, 5).findViewById<View>(R.id.deleteIcon).performClick()
        dialogView(R.id.txt_delete).performClick()
        // Deleting Mine after the confirm leaves the five defaults.
        assertEquals(5, TagDialogs.loadTags(tags).size)
    }

    @Test
    fun theSheetShowsThePlansAndRefusesAPurchaseWithoutTheStoresSignature() {
        val phase = ProductDetails.PricingPhase("$2.99", "P1M", 1)
        BillingClient.giveTestProducts(listOf(ProductDetails("your_subs", BillingClient.ProductType.SUBS, "Monthly", "",
            listOf(ProductDetails.SubscriptionOfferDetails("monthly", "offer", ProductDetails.PricingPhases(listOf(phase)))))))
        // A purchased state whose signature is not the store's, which the sheet must refuse.
        BillingClient.giveTestPurchases(listOf(Purchase("""{"productIds":["your_subs"],"purchaseState":1,"purchaseToken":"t"}""", "c2lnbg==")))
        try {
            val (_, settings) = settings()
            settings.findViewById<View>(R.id.premiumButton).performClick()
            settle()
            val sheet = settings.supportFragmentManager.findFragmentByTag(SubscriptionFragment::class.java.name) as SubscriptionFragment
            assertEquals("Monthly", sheet.requireView().findViewById<TextView>(R.id.plan1_text).text.toString())
            sheet.requireView().findViewById<View>(R.id.plan1_layout).performClick()
            settle()
            // Picking the plan meets the existing purchase; it is refused with a toast and premium
            // stays off.
            assertEquals("Invalid Purchase", ShadowToast.getTextOfLatestToast())
            assertFalse(SubscriptionPrefs.instance.isPremium())
        } finally {
            // Emptied even when an assert fails, since these lists are held on BillingClient
            // rather than on this test.
            BillingClient.giveTestProducts(emptyList())
            BillingClient.giveTestPurchases(emptyList())
        }
    }

    @Test
    fun premiumHidesThePremiumRow() {
        SubscriptionPrefs.instance.setPremium(true)
        assertEquals(View.GONE, settings().second.findViewById<View>(R.id.premiumButton).visibility)
    }

    @Test
    fun optionSwitchIsKeptAndDarkModeSwitchesTheNightMode() {
        val (_, settings) = settings()
        val before = AppPrefs.isShowTools
        settings.findViewById<View>(R.id.optionRow).performClick()
        // The option row flips isShowTools whatever it was before.
        assertEquals(!before, AppPrefs.isShowTools)
        settings.findViewById<View>(R.id.darkModeRow).performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun trashRestoresAPageAndDeletesOneAfterAYes() {
        group("Box", pages = 2)
        val db = ActivityHelper(Fixtures.context)
        // Both pages of Box go into localuser's trash.
        db.getGroupDocs("Box").forEach { db.addToTrash("localuser", it) }
        val (_, settings) = settings()
        // Camera and image-read permissions are granted so the trash row opens the bin without a
        // request.
        shadowOf(settings.application).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES)
        settings.findViewById<View>(R.id.trashRow).performClick()
        val trash = follow(settings, ActTrashBinView::class.java)
        settle()
        val list = trash.findViewById<RecyclerView>(R.id.recyclerView)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgResume).performClick()
        settle()
        assertEquals(1, db.getGroupDocs("Box").size)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgDelete).performClick()
        // The delete click alone changes nothing; the page stays in trash until the dialog is
        // answered.
        assertEquals(1, db.fetchTrash("localuser").size)
        dialogView(R.id.textNegative).performClick()
        // textNegative completes the delete: trash empties while the restored page stays in Box.
        assertTrue(db.fetchTrash("localuser").isEmpty())
        assertEquals(1, db.getGroupDocs("Box").size)
    }

    @Test
    fun aDeniedTrashPermissionLeadsToTheAppSettingsInsteadOfAskingAgain() {
        val (_, settings) = settings()
        settings.findViewById<View>(R.id.trashRow).performClick()
        val asked = shadowOf(settings).lastRequestedPermission
        // -1 is PERMISSION_DENIED, given for every permission asked.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        // assertSame shows no new request followed the denial.
        assertSame(asked, shadowOf(settings).lastRequestedPermission)
        dialogView(R.id.txt_allow).performClick()
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).nextStartedActivity.action)
    }

    @Test
    fun outsideLinksGoOutAsBuilt() {
        val (_, settings) = settings()
        // Each click is matched with the next started intent, so exactly one start per row is
        // expected, in this order.
        for ((row, action) in listOf(R.id.policyRow to Intent.ACTION_VIEW, R.id.websiteRow to Intent.ACTION_VIEW,
                R.id.externalRow to Intent.ACTION_VIEW, R.id.feedbackRow to Intent.ACTION_CHOOSER,
                R.id.notificationRow to "android.settings.APP_NOTIFICATION_SETTINGS")) {
            settings.findViewById<View>(row).performClick()
            assertEquals(action, shadowOf(settings).nextStartedActivity.action)
        }
        settings.findViewById<View>(R.id.allToolsRow).performClick()
        assertNotNull(follow(settings, ActAllTools::class.java))
    }

    companion object {
        private val defaults = listOf("All Docs", "Business Card", "ID Card", "Academic", "Personal")

        /**
         * Each name becomes a TagsModel with an ID_ string from its index, so Mine in tags("Mine")
         * gets ID_5, then the list is turned into JSON with Gson.
         */
        fun tags(vararg extra: String): String = com.google.gson.Gson().toJson(
            (defaults + extra).mapIndexed { i, name -> com.zalmelia.ai.data_models.TagsModel(name, "", "ID_$i") })

        val TAGS = tags()
    }
}
