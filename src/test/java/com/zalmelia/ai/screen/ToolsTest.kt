/*
 * Runs Robolectric tests that drive the tools hub by clicking real views, screen by screen, and
 * check what each flow leaves behind: saved groups and their pages, selection state, toasts,
 * dialogs, and PDFs written under the public Downloads folder. Each step hands the screen it
 * reached to Fixtures.follow with the class expected next. Most tests build on pickGroup, which
 * enters the import list through one tool button and picks a saved group, and on tap, which clicks
 * a row of a screen's recyclerView. Results are also read straight from static state on
 * ActAllTools, ActViewDocumentAlbum and DateUtils, so setUp must run before any screen opens.
 */
package com.zalmelia.ai.screen

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ActivityHelper
import app.dialogs.AppPrefs
import com.zalmelia.ai.Fixtures
import com.zalmelia.ai.Fixtures.group
import android.graphics.Color
import android.graphics.Color.BLUE
import android.graphics.Color.GREEN
import android.graphics.Color.RED
import com.zalmelia.ai.Fixtures.band
import com.zalmelia.ai.Fixtures.follow
import com.zalmelia.ai.Fixtures.settle
import com.zalmelia.ai.Fixtures.tools
import com.zalmelia.ai.R
import com.zalmelia.ai.screen.tools.ArrangeMergeFileActivity
import com.zalmelia.ai.screen.tools.ArrangePhotosActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The tools hub as settings opens it: merge and arrange of saved groups. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {

    @Before
    fun setUp() {
        // Runs first, so that whatever it clears cannot undo the flag and permissions set below
        // it.
        Fixtures.reset()
        AppPrefs.isShowCase = true
        // Granted up front so no flow stops at a permission request; the permission test later
        // denies the camera alone on top of this.
        Fixtures.grantPermissions()
    }


    /** Main screen → settings → all tools → [button] → import list → the group at [row]. */
    private fun pickGroup(button: Int, row: Int): ActImportFiles {
        val tools = tools()
        tools.findViewById<View>(button).performClick()
        // The row is reached through its view holder, which exists only for a bound row; the !!
        // fails the test if row [row] is not on screen.
        val import = follow(tools, ActImportFiles::class.java)
        import.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(row)!!
            .itemView.findViewById<View>(R.id.rowItem).performClick()
        // The import screen itself is returned, so each caller chooses which screen class it
        // expects the pick to open.
        return import
    }

    /**
     * Positions are zero-based adapter positions in the screen's recyclerView, so tapping 2 and
     * then 0 selects the third page and then the first.
     */
    private fun tap(activity: Activity, position: Int) =
        Fixtures.row(activity.findViewById(R.id.recyclerView), position).performClick()

    @Test
    fun mergeRefusesOneFile() {
        // One group of two pages is still one file, and only row 0 is tapped, so the merge has a
        // single selection and must be refused.
        group("Solo", pages = 2)
        val merge = follow(pickGroup(R.id.importFilesButton, 0), ArrangeMergeFileActivity::class.java)
        tap(merge, 0)
        merge.findViewById<View>(R.id.mergeButton).performClick()
        assertEquals("Select at least two files", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun arrangedPagesBecomeANewGroupInTapOrder() {
        group("Pages", pages = 3)
        // The tap order, position 2 and then 0, is what the new group's page order is checked
        // against below.
        val arrange = follow(pickGroup(R.id.importImagesButton, 0), ArrangePhotosActivity::class.java)
        tap(arrange, 2)
        tap(arrange, 0)
        arrange.findViewById<View>(R.id.confirmButton).performClick()
        val filters = follow(arrange, ActFilters::class.java)
        filters.findViewById<View>(R.id.btnDone).performClick()
        val album = follow(filters, ActViewDocumentAlbum::class.java)
        // The new group is found as the only one not named Pages; first throws if no other group
        // was saved, and its two bands must be those of the tapped pages in tap order.
        assertEquals(listOf(GREEN, BLUE), bands(album, ActivityHelper(album).getAllGroups().first { it.group_name != "Pages" }.group_name!!))
    }

    @Test
    fun pagesAddedThroughTheImportClearTheSelection() {
        group("Pages", pages = 2)
        val arrange = follow(pickGroup(R.id.importImagesButton, 0), ArrangePhotosActivity::class.java)
        tap(arrange, 0)
        tap(arrange, 1)
        arrange.findViewById<View>(R.id.pickButton).performClick()
        // The result is delivered for the very intent that pickButton started, with RESULT_OK and
        // no data, so the screen handles a return that carries no picked item.
        shadowOf(arrange).receiveResult(shadowOf(arrange).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals("0 selected", arrange.findViewById<android.widget.TextView>(R.id.selectionText).text.toString())
        assertTrue(ActAllTools.thumbnails.none { it.isSelected() })
    }

    @Test
    fun aPageTappedTwiceForItsTextStaysDrawable() {
        group("Letter", pages = 1)
        // Tapping the same row twice is the case checked below: neither the thumbnail's bitmap nor
        // DateUtils.currentBitmap may be recycled by the second tap.
        val pick = follow(pickGroup(R.id.importPhotosButton, 0), com.zalmelia.ai.screen.tools.ArrangePhotosExtractTextActivity::class.java)
        tap(pick, 0)
        tap(pick, 0)
        assertFalse(ActAllTools.thumbnails[0].getBitmap().isRecycled)
        assertFalse(app.dialogs.DateUtils.currentBitmap!!.isRecycled)
    }

    @Test
    fun aDeniedOrInterruptedPermissionRequestNeitherCrashesNorAsksAgain() {
        // Denied on the application's shadow before the hub opens, so the button's check finds the
        // camera permission missing and has to ask.
        shadowOf(Fixtures.context as android.app.Application).denyPermissions(android.Manifest.permission.CAMERA)
        val tools = tools()
        tools.findViewById<View>(R.id.importFilesButton).performClick()
        // The shadow keeps only the latest request, so the same object can be compared after both
        // results are delivered.
        val asked = shadowOf(tools).lastRequestedPermission
        // An empty result, the form a request takes when it is interrupted before the user
        // answers.
        tools.onRequestPermissionsResult(asked.requestCode, arrayOf(), IntArray(0))
        // Every entry is -1, which is PackageManager.PERMISSION_DENIED, so this is a plain denial
        // of everything asked.
        tools.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        // assertSame holds only if neither result made a new request, since a new request would
        // replace the recorded one.
        assertSame(asked, shadowOf(tools).lastRequestedPermission)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_allow).isShown)
    }

    /** The band colour of each page of [group], as the nearest of the test's colours. */
    private fun bands(album: Activity, group: String) = ActivityHelper(album).getGroupDocs(group).map { doc ->
        val c = band(android.graphics.BitmapFactory.decodeFile(doc.group_doc_img))
        // Each page maps to the nearest colour by the sum of channel differences; a band of
        // rgb(200, 30, 20) is 105 from RED, 445 from GREEN and 465 from BLUE, so it counts as RED,
        // and a tie goes to the colour listed first.
        listOf(RED, GREEN, BLUE).minBy { Math.abs(Color.red(it) - Color.red(c)) + Math.abs(Color.green(it) - Color.green(c)) + Math.abs(Color.blue(it) - Color.blue(c)) }
    }

    @Test
    fun watermarkIsKeptAndSavedAsAPdf() {
        group("Deed", pages = 2)
        val watermark = follow(pickGroup(R.id.importScanButton, 0), ActWaterMarkList::class.java)
        watermark.findViewById<View>(R.id.llAddText).performClick()
        // This text is what the assertion below expects to find in AppPrefs.watermarkText after
        // the watermark is applied.
        watermark.findViewById<EditText>(R.id.etWatermark).setText("CONFIDENTIAL COPY")
        watermark.findViewById<View>(R.id.ll_font_size).performClick()
        // Lets the font list bind its rows, because the view holder at position 2 exists only
        // after that.
        settle()
        watermark.findViewById<RecyclerView>(R.id.rvFonts).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Applying the watermark is what stores the text in AppPrefs, which is why the assertion
        // comes after this click.
        watermark.findViewById<View>(R.id.ib_right).performClick()
        assertEquals("CONFIDENTIAL COPY", AppPrefs.watermarkText)
        val pages = watermark.findViewById<RecyclerView>(R.id.recycler_view).adapter!!
        assertEquals(2, pages.itemCount)
        watermark.findViewById<View>(R.id.llSave).performClick()
        // Advances the main looper by ten seconds of simulated time, so that delayed work started
        // by the save runs before the folder is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        // single below throws unless the app's folder under Downloads holds exactly one PDF; that
        // PDF must keep both pages of the group.
        val pdfs = java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
            "Zalmelia Scanner").listFiles()!!.filter { it.name.endsWith(".pdf") }
        assertEquals(2, com.lowagie.text.pdf.PdfReader(pdfs.single().path).numberOfPages)
    }

    private fun watermarkScreen(): ActWaterMarkList {
        // One page is enough, because marked compares only the first row's image with the first
        // thumbnail.
        group("Deed", pages = 1)
        return follow(pickGroup(R.id.importScanButton, 0), ActWaterMarkList::class.java)
    }

    private fun applyWatermark(watermark: ActWaterMarkList, opacity: Int) {
        watermark.findViewById<View>(R.id.llAddText).performClick()
        watermark.findViewById<EditText>(R.id.etWatermark).setText("CONFIDENTIAL")
        watermark.findViewById<View>(R.id.ll_text_opacity).performClick()
        // The progress is set in code, so the bar reports it with fromUser false; 255 is the
        // stronger mark and 128 the weaker one in the tests below.
        watermark.findViewById<android.widget.SeekBar>(R.id.seek_bar_opacity).progress = opacity
        watermark.findViewById<View>(R.id.ib_right).performClick()
    }

    /** How far the page the watermark screen shows is from the picked page, summed over its pixels. */
    private fun marked(watermark: ActWaterMarkList): Long {
        // Only the red channel is compared, on every second pixel along each axis, so a 100 by 100
        // page gives 2500 samples; the shown bitmap must be at least as large as the page, or
        // getPixel throws.
        val shown = (Fixtures.row(watermark.findViewById(R.id.recycler_view), 0).findViewById<android.widget.ImageView>(R.id.pageImage)
            .drawable as android.graphics.drawable.BitmapDrawable).bitmap
        val page = ActAllTools.thumbnails[0].getBitmap()
        var sum = 0L
        for (x in 0 until page.width step 2) for (y in 0 until page.height step 2)
            sum += Math.abs(Color.red(shown.getPixel(x, y)) - Color.red(page.getPixel(x, y)))
        return sum
    }

    @Test
    fun theSavedFontIsKeptWhenTheEditorOpensAgain() {
        // The font is saved before the screen opens, so the check below fails if opening or
        // applying the watermark writes a different font back.
        AppPrefs.watermarkFont = R.font.ic_t2
        val watermark = watermarkScreen()
        applyWatermark(watermark, 255)
        assertEquals(R.font.ic_t2, AppPrefs.watermarkFont)
    }

    @Test
    fun backLeavesTheWatermarkScreenAtOnce() {
        val watermark = watermarkScreen()
        // One back press must finish the screen, with no dialog in between.
        watermark.onBackPressed()
        assertTrue(watermark.isFinishing)
    }

    @Test
    fun removingTheWatermarkGivesBackThePage() {
        val watermark = watermarkScreen()
        applyWatermark(watermark, 255)
        watermark.findViewById<View>(R.id.llRemoveWatermark).performClick()
        // A sum of 0 means every sampled red value of the shown page equals the picked page again.
        assertEquals(0L, marked(watermark))
        assertTrue(watermark.findViewById<View>(R.id.llAddText).isShown)
    }

    @Test
    fun fullOpacityMarksThePageMoreThanHalf() {
        val watermark = watermarkScreen()
        // Any mark left from the half-strength pass is removed before the full-strength pass, so
        // the two sums are measured from the same plain page.
        applyWatermark(watermark, 128)
        val half = marked(watermark)
        watermark.findViewById<View>(R.id.llRemoveWatermark).performClick()
        applyWatermark(watermark, 255)
        // Integer arithmetic: with half = 1000 the full mark must exceed 1500, and with half =
        // 1001 it must exceed 1501.
        assertTrue(marked(watermark) > half * 3 / 2)
    }

    /** A PDF of [pages] A4 pages, each one of the test's page images. */
    private fun pdf(pages: Int): java.io.File {
        val file = java.io.File(Fixtures.context.filesDir, "picked.pdf")
        val doc = com.lowagie.text.Document(com.lowagie.text.PageSize.A4)
        // The writer is attached before open, so every page added afterwards goes to the file.
        com.lowagie.text.pdf.PdfWriter.getInstance(doc, java.io.FileOutputStream(file))
        doc.open()
        for (i in 1..pages) {
            // A new page on a document whose page is still empty adds nothing, so the loop yields
            // exactly [pages] pages, as the page-count checks rely on.
            doc.newPage()
            // 500 by 700 points fits inside A4 (595 by 842) less the default 36-point margins (523
            // by 770), so each image stays on its own page.
            doc.add(com.lowagie.text.Image.getInstance(Fixtures.pageFile("pdfpage$i").path).apply { scaleToFit(500f, 700f) })
        }
        // The file is complete only after close, before the picker result hands it to the app.
        doc.close()
        return file
    }

    @Test
    fun compressAPickedPdfIntoDownloads() {
        val picked = pdf(2)
        val tools = tools()
        tools.findViewById<View>(R.id.pickPdfButton).performClick()
        val request = shadowOf(tools).nextStartedActivityForResult
        // The result carries a plain file Uri as its data, as a document picker would hand back a
        // chosen PDF.
        shadowOf(tools).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picked)))
        settle()
        val out = java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
            "Zalmelia Scanner").listFiles()!!.single { it.name.startsWith("Doc_Compress") }
        assertEquals(2, com.lowagie.text.pdf.PdfReader(out.path).numberOfPages)
    }

    @Test
    fun picturesBecomeAGroupAndItsPdfIsOffered() {
        val tools = tools()
        tools.findViewById<View>(R.id.pickPicturesButton).performClick()
        val request = shadowOf(tools).nextStartedActivityForResult
        // Two picked images, one RED and one GREEN, travel as ClipData items, as a multiple-choice
        // picker returns them.
        val picked = android.content.ClipData.newRawUri("a", android.net.Uri.fromFile(Fixtures.pageFile("a", RED)))
            .apply { addItem(android.content.ClipData.Item(android.net.Uri.fromFile(Fixtures.pageFile("b", GREEN)))) }
        shadowOf(tools).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        settle()
        val arrange = follow(tools, ArrangePhotosActivity::class.java)
        // Tapping position 1 and then 0 reverses the picked order, so the group's bands must read
        // GREEN and then RED.
        tap(arrange, 1)
        tap(arrange, 0)
        arrange.findViewById<View>(R.id.confirmButton).performClick()
        val filters = follow(arrange, ActFilters::class.java)
        filters.findViewById<View>(R.id.btnDone).performClick()
        val album = follow(filters, ActViewDocumentAlbum::class.java)
        val offered = ShadowDialog.getLatestDialog()
        // Checking the switch before confirming is what the PDF check below depends on: the file
        // must exist, named after the current group.
        offered.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switchPinCreate).isChecked = true
        offered.findViewById<View>(R.id.btnConfirm).performClick()
        settle()
        val name = ActViewDocumentAlbum.currentGroup!!
        val pdf = java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
            "Zalmelia Scanner/$name.pdf")
        // The PDF's name comes from ActViewDocumentAlbum.currentGroup, so the file and the bands
        // below describe the same new group.
        assertEquals(2, com.lowagie.text.pdf.PdfReader(pdf.path).numberOfPages)
        assertEquals(listOf(GREEN, RED), bands(album, name))
    }

    @Test
    fun aPickedPdfBecomesANewGroupThroughTheFilters() {
        val picked = pdf(3)
        val tools = tools()
        tools.findViewById<View>(R.id.importPlainButton).performClick()
        val import = follow(tools, ActImportFiles::class.java)
        import.findViewById<View>(R.id.pdfPickButton).performClick()
        val request = shadowOf(import).nextStartedActivityForResult
        // A content Uri, as a picker hands it, from a provider with no last_modified column.
        val uri = androidx.core.content.FileProvider.getUriForFile(import, "com.zalmelia.ai.provider", picked)
        shadowOf(import).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        settle()
        val filters = follow(import, ActFilters::class.java)
        filters.findViewById<View>(R.id.btnDone).performClick()
        val album = follow(filters, ActViewDocumentAlbum::class.java)
        val db = ActivityHelper(album)
        // single requires that exactly one group was saved, holding one document per page of the
        // three-page PDF.
        assertEquals(3, db.getGroupDocs(db.getAllGroups().single().group_name!!).size)
    }

    @Test
    fun aPhotoTakenWhileTheToolsWereRecreatedReachesTheCropScreen() {
        val capture = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
        // Under Robolectric a capture intent resolves to nothing unless a handler is registered,
        // so this fake camera entry makes the intent resolvable.
        shadowOf(Fixtures.context.packageManager).addResolveInfoForIntent(capture,
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        val controller = Robolectric.buildActivity(ActAllTools::class.java).setup()
        controller.get().findViewById<View>(R.id.cameraButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cameraOption).performClick()
        val request = shadowOf(controller.get()).nextStartedActivityForResult
        val out = request.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        // Writes a page image to the output Uri the app chose, as a camera would before returning.
        Fixtures.context.contentResolver.openOutputStream(out)!!.use { it.write(Fixtures.pageFile("shot").readBytes()) }
        // Recreating replaces the activity instance, so the result below reaches a fresh instance
        // that no longer has the first instance's fields.
        controller.recreate()
        // The original request code is delivered to the new instance, which must still open the
        // crop screen.
        shadowOf(controller.get()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
        follow(controller.get(), ActCropDocument::class.java)
    }

    @Test
    fun aPhotoBecomesAOnePagePdf() {
        val tools = tools()
        val photo = android.net.Uri.fromFile(Fixtures.pageFile("photo"))
        // Picked twice: the second time Glide may hand back the bitmap it gave the first time.
        repeat(2) {
            tools.findViewById<View>(R.id.cameraButton).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.galleryOption).performClick()
            val request = shadowOf(tools).nextStartedActivityForResult
            // The same start is also recorded as a plain started activity; popping it leaves only
            // what the result starts for the peek below.
            shadowOf(tools).nextStartedActivity
            shadowOf(tools).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(photo))
            // Glide decodes the picked image on its own threads.
            for (i in 0 until 40) if (shadowOf(tools).peekNextStartedActivity() == null) settle()
            // The screen started by the first round is dropped, so follow below takes the one
            // started by the second pick.
            if (it == 0) shadowOf(tools).nextStartedActivity
        }
        // Checks that the bitmap kept from the second decode was not recycled, even when the
        // library handed back the same bitmap both times.
        assertFalse(app.dialogs.DateUtils.currentBitmap!!.isRecycled)
        val crop = follow(tools, ActCropDocument::class.java)
        crop.findViewById<View>(R.id.saveButton).performClick()
        settle()
        val pdf = java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
            "Zalmelia Scanner").listFiles()!!.single { it.name.startsWith("Doc_Scan_PDF") }
        // single throws unless exactly one file starts with that prefix; one photo must give a
        // one-page PDF.
        assertEquals(1, com.lowagie.text.pdf.PdfReader(pdf.path).numberOfPages)
    }
}
