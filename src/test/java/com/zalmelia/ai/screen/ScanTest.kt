package com.zalmelia.ai.screen

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ActivityHelper
import app.dialogs.AppPrefs
import com.zalmelia.ai.Fixtures
import com.zalmelia.ai.Fixtures.follow
import com.zalmelia.ai.Fixtures.settle
import com.zalmelia.ai.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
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
        Fixtures.grantPermissions()
        AppPrefs.isShowCase = true
        AppPrefs.saveTagsList("""[{"tagID":"1","tagName":"All Docs","tagDate":""},{"tagID":"2","tagName":"Academic","tagDate":""},""" +
            """{"tagID":"3","tagName":"ID Card","tagDate":""}]""")
        System.setProperty("camera.picture", Fixtures.pageFile("camera", width = 300, height = 400).path)
    }

    @After
    fun tearDown() {
        System.clearProperty("camera.picture")
    }


    private fun capture(tag: Int = 0): ActClickNewDocument222 {
        val main = Robolectric.buildActivity(ActMain::class.java).setup().get().also { settle() }
        main.findViewById<RecyclerView>(R.id.tag_list).findViewHolderForAdapterPosition(tag)!!
            .itemView.findViewById<View>(R.id.ll_root_item).performClick()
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

    /** The scanner stand-in answers the capture screen's request with the pages named by scanner.pages. */
    private fun scan(capture: ActClickNewDocument222, vararg pages: java.io.File) {
        System.setProperty("scanner.pages", pages.joinToString(",") { it.path })
        val request = shadowOf(capture).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(com.google.mlkit.vision.documentscanner.ScannerActivity::class.java, request.intent).setup().get()
        shadowOf(capture).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        System.clearProperty("scanner.pages")
        settle()
    }

    @Test
    fun bookSpreadsAreSplitIntoTwoPagesEach() {
        val capture = capture(tag = 1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.scan_start).performClick()
        val spread = Fixtures.pageFile("spread1", width = 400, height = 300)
        scan(capture, spread, Fixtures.pageFile("spread2", width = 400, height = 300))
        val seen = android.provider.MediaStore.Images.Media.getBitmap(capture.contentResolver, android.net.Uri.fromFile(spread))
        val filters = follow(capture, ActFilters::class.java)
        filters.findViewById<View>(R.id.btnDone).performClick()
        val album = follow(filters, ActViewDocumentAlbum::class.java)
        val db = ActivityHelper(album)
        val pages = db.getGroupDocs(db.getAllGroups().single().group_name!!)
        assertEquals(4, pages.size)
        val page = android.graphics.BitmapFactory.decodeFile(pages[0].group_doc_img)
        // Turned a quarter, cut across, turned back: each page is the spread's left or right half.
        assertEquals(listOf(seen.width / 2, seen.height), listOf(page.width, page.height))
    }

    @Test
    fun scannedPagesGoThroughFiltersIntoOneGroup() {
        run {
            val capture = capture()
            ShadowDialog.getLatestDialog()?.dismiss()
            capture.findViewById<View>(R.id.option_doc).performClick()
            scan(capture, Fixtures.pageFile("p1"), Fixtures.pageFile("p2"), Fixtures.pageFile("p3"))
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
        }
    }

    @Test
    fun pageToolsPutATextOnTheSavedPage() {
        val capture = capture()
        ShadowDialog.getLatestDialog()?.dismiss()
        capture.findViewById<View>(R.id.capture_mode_button).performClick()
        settle()
        val crop = follow(capture, ActCropDocument::class.java)
        crop.findViewById<View>(R.id.doneButton).performClick()
        settle()
        val tools = follow(crop, ActToolsDocument::class.java)
        val db = ActivityHelper(tools)
        val page = java.io.File(db.getGroupDocs(db.getAllGroups().single().group_name!!).single().group_doc_img!!)
        val before = page.readBytes()
        tools.findViewById<RecyclerView>(R.id.tools_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<android.widget.EditText>(R.id.overlay_input).setText("PAID")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.overlay_ok).performClick()
        assertEquals("PAID", tools.findViewById<android.widget.TextView>(R.id.tools_overlay).text.toString())
        tools.findViewById<View>(R.id.tools_ok).performClick()
        assertTrue(tools.isFinishing)
        assertNotEquals(before.toList(), page.readBytes().toList())
    }

    @Test
    fun bothSidesOfAnIdCardBecomeOnePage() {
        val capture = capture(tag = 2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sdcard_databt).performClick()
        scan(capture, Fixtures.pageFile("front", width = 300, height = 190), Fixtures.pageFile("back", width = 300, height = 190))
        val editor = follow(capture, ActEditID::class.java)
        assertEquals(2, ActClickNewDocument222.idCardSides.size)
        editor.findViewById<View>(R.id.id_save).performClick()
        val album = follow(editor, ActViewDocumentAlbum::class.java)
        val db = ActivityHelper(album)
        val group = db.getAllGroups().single()
        assertEquals("ID Card", group.group_tag)
        val page = android.graphics.BitmapFactory.decodeFile(db.getGroupDocs(group.group_name!!).single().group_doc_img)
        val side = android.provider.MediaStore.Images.Media.getBitmap(album.contentResolver, android.net.Uri.fromFile(Fixtures.pageFile("front")))
        assertTrue(page.height > 2 * side.height)
    }

    @Test
    fun galleryPickGoesToTheCropScreenAndTheCameraControlsSwitch() {
        val capture = capture()
        ShadowDialog.getLatestDialog()?.dismiss()
        val camera = capture.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.camera_view)
        capture.findViewById<View>(R.id.flash_button).performClick()
        assertEquals(com.otaliastudios.cameraview.controls.Flash.OFF, camera.getFlash())
        capture.findViewById<View>(R.id.flash_button).performClick()
        assertEquals(com.otaliastudios.cameraview.controls.Flash.ON, camera.getFlash())
        capture.findViewById<View>(R.id.camera_switch_button).performClick()
        assertEquals(com.otaliastudios.cameraview.controls.Facing.FRONT, camera.facing)

        capture.findViewById<View>(R.id.capture_button).performClick()
        val request = shadowOf(capture).nextStartedActivityForResult
        assertEquals(100, request.requestCode)
        shadowOf(capture).nextStartedActivity
        shadowOf(capture).receiveResult(request.intent, Activity.RESULT_OK,
            android.content.Intent().setData(android.net.Uri.fromFile(Fixtures.pageFile("gallery"))))
        // Glide decodes the picked image on its own threads.
        for (i in 0 until 40) if (shadowOf(capture).peekNextStartedActivity() == null) settle()
        follow(capture, ActCropDocument::class.java)
        assertEquals(200, app.dialogs.DateUtils.currentBitmap!!.width)
    }
}
