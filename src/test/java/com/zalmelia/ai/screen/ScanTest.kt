package com.zalmelia.ai.screen

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ActivityHelper
import app.dialogs.AppPrefs
import com.zalmelia.ai.Fixtures
import com.zalmelia.ai.Fixtures.settle
import com.zalmelia.ai.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Scanning from the main screen: capture, crop, filters, album. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {

    @Before
    fun setUp() {
        Fixtures.reset()
        AppPrefs.isShowCase = true
        AppPrefs.saveTagsList("""[{"tagID":"1","tagName":"All Docs","tagDate":""},{"tagID":"2","tagName":"ID Card","tagDate":""}]""")
        System.setProperty("camera.picture", Fixtures.pageFile("camera", width = 300, height = 400).path)
    }

    @After
    fun tearDown() {
        System.clearProperty("camera.picture")
    }

    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    private fun capture(): ActClickNewDocument222 {
        val main = Robolectric.buildActivity(ActMain::class.java).setup().get().also { settle() }
        main.findViewById<View>(R.id.scan_button).performClick()
        return follow(main, ActClickNewDocument222::class.java)
    }

    @Test
    fun photoIsCroppedAndSavedIntoANewGroup() {
        val capture = capture()
        ShadowDialog.getLatestDialog()?.dismiss()
        capture.findViewById<View>(R.id.capture_mode_button).performClick()
        settle()
        val crop = follow(capture, ActCropDocument::class.java)
        crop.findViewById<View>(R.id.saveButton).performClick()
        settle()
        val album = follow(crop, ActViewDocumentAlbum::class.java)
        val group = ActivityHelper(album).getAllGroups().single()
        assertEquals("All Docs", group.group_tag)
        assertEquals(1, album.findViewById<RecyclerView>(R.id.documents_recycler).adapter!!.itemCount)
    }

    @Test
    fun scannedPagesGoThroughFiltersIntoOneGroup() {
        System.setProperty("scanner.pages", listOf("p1", "p2", "p3").joinToString(",") { Fixtures.pageFile(it).path })
        try {
            val capture = capture()
            ShadowDialog.getLatestDialog()?.dismiss()
            capture.findViewById<View>(R.id.option_doc).performClick()
            val request = shadowOf(capture).nextStartedActivityForResult
            val scanner = Robolectric.buildActivity(com.google.mlkit.vision.documentscanner.ScannerActivity::class.java, request.intent).setup().get()
            shadowOf(capture).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
            settle()
            val filters = follow(capture, ActFilters::class.java)
            filters.findViewById<View>(R.id.linOCVBlack).performClick()
            filters.findViewById<View>(R.id.btnApplyAll).performClick()
            filters.findViewById<View>(R.id.btnDone).performClick()
            val album = follow(filters, ActViewDocumentAlbum::class.java)
            val group = ActivityHelper(album).getAllGroups().single()
            val pages = ActivityHelper(album).getGroupDocs(group.group_name!!)
            assertEquals(3, pages.size)
            val page = android.graphics.BitmapFactory.decodeFile(pages[0].group_doc_img)
            val c = page.getPixel(page.width / 2, page.height * 2 / 5)
            assertEquals(android.graphics.Color.red(c).toFloat(), android.graphics.Color.blue(c).toFloat(), 8f)
        } finally {
            System.clearProperty("scanner.pages")
        }
    }
}
