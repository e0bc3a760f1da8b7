/*
 * Drives the scanning flows under Robolectric, each starting from the main screen: pick a tag row,
 * press scan, then take a photo, run the document scanner or pick from the gallery. Helpers chain
 * the screens in order. capture() reaches the capture screen, and crop() takes a photo through to
 * the crop screen. scan() feeds picture files back as the scanner's result, and pages() reads the
 * stored group's pages back from the database as bitmaps. Tests then assert on page sizes and band
 * colours, with isGrey deciding whether a filter greyed a page.
 */
package com.zalmelia.ai.screen

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ActivityHelper
import app.dialogs.AppPrefs
import com.zalmelia.ai.Fixtures
import android.graphics.Color
import android.graphics.Color.BLUE
import android.graphics.Color.GREEN
import android.graphics.Color.RED
import com.zalmelia.ai.Fixtures.assertColour
import com.zalmelia.ai.Fixtures.band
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
        // Three tags in this order. capture(tag) clicks by adapter position, so 0 picks All Docs,
        // 1 Academic and 2 ID Card, which the plain, book and ID card tests rely on.
        AppPrefs.saveTagsList("""[{"tagID":"1","tagName":"All Docs","tagDate":""},{"tagID":"2","tagName":"Academic","tagDate":""},""" +
            """{"tagID":"3","tagName":"ID Card","tagDate":""}]""")
        // Points camera.picture at a 300x400 page file, the camera picture that crop() describes
        // as the photo taken.
        System.setProperty("camera.picture", Fixtures.pageFile("camera", width = 300, height = 400).path)
    }

    @After
    fun tearDown() {
        // System properties outlive a test, so the path is removed to keep it from reaching the
        // next one.
        System.clearProperty("camera.picture")
    }


    /**
     * The tag row is clicked before scan because the new group is filed under that tag, as the All
     * Docs and ID Card tests check; the !! fails the test if the row at that position is not laid
     * out.
     */
    private fun capture(tag: Int = 0): ActClickNewDocument222 {
        val main = Fixtures.main()
        main.findViewById<RecyclerView>(R.id.tag_list).findViewHolderForAdapterPosition(tag)!!
            .itemView.findViewById<View>(R.id.ll_root_item).performClick()
        main.findViewById<View>(R.id.scan_button).performClick()
        return follow(main, ActClickNewDocument222::class.java)
    }

    /** A photo taken (the 300x400 camera picture, blue band) and shown on the crop screen. */
    private fun crop(): ActCropDocument {
        val capture = capture()
        // The ?. call dismisses a dialog over the capture screen if one is showing and does
        // nothing otherwise.
        ShadowDialog.getLatestDialog()?.dismiss()
        capture.findViewById<View>(R.id.capture_mode_button).performClick()
        // settle sits between the click and follow so the work the click queued can start the crop
        // screen first.
        settle()
        return follow(capture, ActCropDocument::class.java)
    }

    /** The crop screen's Save: the page as it is stored in its new group's album. */
    private fun save(crop: ActCropDocument): android.graphics.Bitmap {
        crop.findViewById<View>(R.id.saveButton).performClick()
        settle()
        // single() fails unless the only group holds exactly one page.
        return pages(follow(crop, ActViewDocumentAlbum::class.java)).single()
    }

    @Test
    fun photoIsCroppedAndSavedIntoANewGroup() {
        val crop = crop()
        crop.findViewById<View>(R.id.saveButton).performClick()
        settle()
        val album = follow(crop, ActViewDocumentAlbum::class.java)
        // single() also proves Save made exactly one group; its tag comes from row 0, the one
        // capture() picked.
        val group = ActivityHelper(album).getAllGroups().single()
        assertEquals("All Docs", group.group_tag)
        assertEquals(1, album.findViewById<RecyclerView>(R.id.documents_recycler).adapter!!.itemCount)
    }

    @Test
    fun theCropScreenClosesWhenNoPictureWasHandedOver() {
        // With no bitmap handed over, the crop screen is expected to finish at once with the error
        // toast.
        app.dialogs.DateUtils.currentBitmap = null
        val crop = Robolectric.buildActivity(ActCropDocument::class.java).setup().get()
        assertTrue(crop.isFinishing)
        assertEquals("Something went wrong!!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theCropScreensFilterIsSavedWithThePage() {
        val crop = crop()
        crop.findViewById<View>(R.id.linOCVBlack).performClick()
        // linOCVBlack is a filter row; the blue band must come out grey, its channels within 8 of
        // each other.
        assertTrue(isGrey(band(save(crop))))
    }

    @Test
    fun theCropScreensIntensityBrightensThePage() {
        val crop = crop()
        // Pure blue has a red channel of 0, so at progress 80 the saved page's red above 60 shows
        // the brightening.
        crop.findViewById<android.widget.SeekBar>(R.id.seekBar).progress = 80
        assertTrue(Color.red(band(save(crop))) > 60)
    }

    @Test
    fun theCropScreensRotateTurnsThePageAQuarter() {
        val crop = crop()
        crop.findViewById<View>(R.id.rotateButton).performClick()
        val page = save(crop)
        // A quarter turn swaps the sides: the 300x400 photo is stored 400x300.
        assertEquals(400 to 300, page.width to page.height)
    }

    /** The scanner stand-in answers the capture screen's request with the pages named by scanner.pages. */
    private fun scan(capture: ActClickNewDocument222, vararg pages: java.io.File) {
        // Paths are joined with commas, one per page; the property is cleared below so a later
        // scan sets its own list.
        System.setProperty("scanner.pages", pages.joinToString(",") { it.path })
        val request = shadowOf(capture).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(com.google.mlkit.vision.documentscanner.ScannerActivity::class.java, request.intent).setup().get()
        // receiveResult calls the capture screen's onActivityResult with the request's intent and
        // the result code and intent the scanner activity set during setup().
        shadowOf(capture).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        System.clearProperty("scanner.pages")
        settle()
    }

    /** The pages of the only group, decoded. */
    private fun pages(activity: Activity): List<android.graphics.Bitmap> {
        val db = ActivityHelper(activity)
        return db.getGroupDocs(db.getAllGroups().single().group_name!!).map { android.graphics.BitmapFactory.decodeFile(it.group_doc_img) }
    }

    @Test
    fun bookSpreadsAreSplitIntoTwoPagesEach() {
        val capture = capture(tag = 1)
        // Position 1 is Academic; scan_start in its dialog begins the book scan that splits
        // spreads.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.scan_start).performClick()
        // Spread 1 is red on the left and green on the right, spread 2 all blue, both 400x300.
        scan(capture, Fixtures.pageFile("spread1", RED, 400, 300, right = GREEN), Fixtures.pageFile("spread2", BLUE, 400, 300))
        val filters = follow(capture, ActFilters::class.java)
        filters.findViewById<View>(R.id.btnDone).performClick()
        val pages = pages(follow(filters, ActViewDocumentAlbum::class.java))
        // Turned a quarter, cut across, turned back: each page is the spread's left or right half.
        assertEquals(List(4) { 200 to 300 }, pages.map { it.width to it.height })
        // Halves come in reading order, left then right, so the four pages run RED, GREEN, BLUE,
        // BLUE.
        listOf(RED, GREEN, BLUE, BLUE).zip(pages).forEach { (color, page) -> assertColour(color, band(page)) }
    }

    @Test
    fun scannedPagesKeepTheirSizeAndColours() {
        val capture = capture()
        ShadowDialog.getLatestDialog()?.dismiss()
        // option_doc sends the scanner request that scan() answers.
        capture.findViewById<View>(R.id.option_doc).performClick()
        scan(capture, Fixtures.pageFile("p1", RED, 200, 280), Fixtures.pageFile("p2", GREEN, 240, 320))
        val filters = follow(capture, ActFilters::class.java)
        filters.findViewById<View>(R.id.btnDone).performClick()
        val pages = pages(follow(filters, ActViewDocumentAlbum::class.java))
        // Each page keeps its own size, 200x280 and 240x320, so pages are not forced to one size.
        assertEquals(listOf(200 to 280, 240 to 320), pages.map { it.width to it.height })
        assertColour(RED, band(pages[0]))
        assertColour(GREEN, band(pages[1]))
    }

    /** Red, green and blue pages scanned into the filters screen. */
    private fun filters(): ActFilters {
        val capture = capture()
        ShadowDialog.getLatestDialog()?.dismiss()
        capture.findViewById<View>(R.id.option_doc).performClick()
        scan(capture, Fixtures.pageFile("p1", RED), Fixtures.pageFile("p2", GREEN), Fixtures.pageFile("p3", BLUE))
        return follow(capture, ActFilters::class.java)
    }

    /**
     * A channel spread under 8 counts as grey: (120,118,125) spreads 7 and passes, pure red
     * (255,0,0) spreads 255 and fails.
     */
    private fun isGrey(c: Int) = maxOf(Color.red(c), Color.green(c), Color.blue(c)) - minOf(Color.red(c), Color.green(c), Color.blue(c)) < 8

    @Test
    fun aFilterChangesOnlyThePageShown() {
        val filters = filters()
        // Index 1 is the green page; only the page shown takes the filter, so red and blue stay as
        // scanned.
        filters.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 1
        filters.findViewById<View>(R.id.linOCVBlack).performClick()
        filters.findViewById<View>(R.id.btnDone).performClick()
        val pages = pages(follow(filters, ActViewDocumentAlbum::class.java))
        assertColour(RED, band(pages[0]))
        assertTrue(isGrey(band(pages[1])))
        assertColour(BLUE, band(pages[2]))
    }

    @Test
    fun applyAllFiltersEveryPage() {
        val filters = filters()
        filters.findViewById<View>(R.id.linOCVBlack).performClick()
        // Apply All copies the filter picked on page 0 to every page before Done.
        filters.findViewById<View>(R.id.btnApplyAll).performClick()
        filters.findViewById<View>(R.id.btnDone).performClick()
        assertTrue(pages(follow(filters, ActViewDocumentAlbum::class.java)).all { isGrey(band(it)) })
    }

    /** A photo taken, cropped, and its page opened in the page tools. */
    private fun pageTools(): ActToolsDocument {
        val crop = crop()
        // doneButton, unlike saveButton, leads to the page tools rather than the album.
        crop.findViewById<View>(R.id.doneButton).performClick()
        settle()
        return follow(crop, ActToolsDocument::class.java)
    }

    /** Types [text] in the sheet the tool list's text tool opens; returns the text's colour. */
    private fun addText(tools: ActToolsDocument, text: String): Int {
        // Row 0 of the tool list is the text tool, which opens a sheet with an input and OK
        // button.
        Fixtures.row(tools.findViewById(R.id.tools_list), 0).performClick()
        val input = ShadowDialog.getLatestDialog().findViewById<android.widget.EditText>(R.id.overlay_input)
        input.setText(text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.overlay_ok).performClick()
        settle()
        // The colour is read after OK; tests look for pixels near it on the saved page.
        return input.currentTextColor
    }

    @Test
    fun pageToolsPutATextOnTheSavedPage() {
        val tools = pageTools()
        val before = pages(tools).single()
        addText(tools, "DRAFT")
        // Edit text, then close the sheet: the text's controls go and the tools come back.
        tools.findViewById<View>(R.id.tools_edit_text).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.overlay_close).performClick()
        assertEquals(View.VISIBLE, tools.findViewById<View>(R.id.tools_list).visibility)
        // A second text after the sheet was closed; this one stays on the page for saving.
        val color = addText(tools, "APPROVED")
        for (id in listOf(R.id.tools_ok, R.id.tools_cancel, R.id.tools_edit_text, R.id.tools_save))
            assertTrue(tools.findViewById<View>(id).isShown)
        tools.findViewById<View>(R.id.tools_save).performClick()
        assertTrue(tools.isFinishing)
        val after = pages(tools).single()
        // Drawing text must not resize the page, and the band around it stays blue.
        assertEquals(before.width to before.height, after.width to after.height)
        assertColour(BLUE, band(after))
        val pixels = IntArray(after.width * after.height).also { after.getPixels(it, 0, after.width, 0, 0, after.width, after.height) }
        // Some pixel within 40 of the text colour on every channel shows the text was drawn into
        // the saved file.
        assertTrue(pixels.any { p -> listOf(Color::red, Color::green, Color::blue).all { Math.abs(it(p) - it(color)) < 40 } })
    }

    @Test
    fun removingTheTextBringsTheToolsBack() {
        val tools = pageTools()
        addText(tools, "DRAFT")
        // With text on the page the tool list is INVISIBLE, keeping its place, while cancel takes
        // the overlay to GONE.
        assertEquals(View.INVISIBLE, tools.findViewById<View>(R.id.tools_list).visibility)
        tools.findViewById<View>(R.id.tools_cancel).performClick()
        assertEquals(View.GONE, tools.findViewById<View>(R.id.tools_overlay).visibility)
        assertTrue(tools.findViewById<View>(R.id.tools_list).isShown && tools.findViewById<View>(R.id.tools_close).isShown)
    }

    @Test
    fun aColourPresetIsSavedWithThePage() {
        val tools = pageTools()
        Fixtures.row(tools.findViewById(R.id.tools_colors), 1).performClick()
        tools.findViewById<View>(R.id.tools_save).performClick()
        assertTrue(isGrey(band(pages(tools).single())))
    }

    @Test
    fun aPickedFontSetsTheTextsTypeface() {
        val tools = pageTools()
        addText(tools, "APPROVED")
        val overlay = tools.findViewById<android.widget.TextView>(R.id.tools_overlay)
        // The word's width in the overlay's current typeface; picking font row 1 must change it.
        val width = overlay.paint.measureText("APPROVED")
        Fixtures.row(tools.findViewById(R.id.tools_fonts), 1).performClick()
        assertNotEquals(width, overlay.paint.measureText("APPROVED"))
    }

    @Test
    fun bothSidesOfAnIdCardBecomeOnePage() {
        val capture = capture(tag = 2)
        // Position 2 is ID Card; sdcard_databt in its dialog starts the two-sided scan.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sdcard_databt).performClick()
        scan(capture, Fixtures.pageFile("front", RED, 300, 190), Fixtures.pageFile("back", GREEN, 300, 190))
        val editor = follow(capture, ActEditID::class.java)
        editor.findViewById<View>(R.id.id_save).performClick()
        val album = follow(editor, ActViewDocumentAlbum::class.java)
        assertEquals("ID Card", ActivityHelper(album).getAllGroups().single().group_tag)
        // The sides one above the other, with a margin of 40 around and between them.
        val page = pages(album).single()
        // Width is 300 plus two margins of 40, 380; height is two sides of 190 plus three margins,
        // 500.
        assertEquals(380 to 500, page.width to page.height)
        // The front spans y 40 to 230; the back starts at 40 + 190 + 40 = 270.
        assertColour(RED, band(page, 40, 190))
        assertColour(GREEN, band(page, 270, 190))
    }

    @Test
    fun galleryPickGoesToTheCropScreenAndTheCameraControlsSwitch() {
        val capture = capture()
        ShadowDialog.getLatestDialog()?.dismiss()
        val camera = capture.findViewById<com.otaliastudios.cameraview.CameraView>(R.id.camera_view)
        // The first click sets flash OFF and the second ON, so each click switches it.
        capture.findViewById<View>(R.id.flash_button).performClick()
        assertEquals(com.otaliastudios.cameraview.controls.Flash.OFF, camera.getFlash())
        capture.findViewById<View>(R.id.flash_button).performClick()
        assertEquals(com.otaliastudios.cameraview.controls.Flash.ON, camera.getFlash())
        capture.findViewById<View>(R.id.camera_switch_button).performClick()
        assertEquals(com.otaliastudios.cameraview.controls.Facing.FRONT, camera.facing)

        capture.findViewById<View>(R.id.capture_button).performClick()
        val request = shadowOf(capture).nextStartedActivityForResult
        // The gallery is asked for with request code 100, which receiveResult below answers.
        assertEquals(100, request.requestCode)
        // Also pops the gallery intent from the plain started-activity queue, so the loop below
        // waits for the next start, the crop screen.
        shadowOf(capture).nextStartedActivity
        shadowOf(capture).receiveResult(request.intent, Activity.RESULT_OK,
            android.content.Intent().setData(android.net.Uri.fromFile(Fixtures.pageFile("gallery"))))
        // Glide decodes the picked image on its own threads.
        for (i in 0 until 40) if (shadowOf(capture).peekNextStartedActivity() == null) settle()
        follow(capture, ActCropDocument::class.java)
        // The crop screen reads DateUtils.currentBitmap, as the no-picture test shows; width 200
        // shows the picked file reached it.
        assertEquals(200, app.dialogs.DateUtils.currentBitmap!!.width)
    }
}
