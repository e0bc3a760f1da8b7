/*
 * Drives the group album through Robolectric the way a user would: it taps list rows and dialog
 * buttons, then uses follow to pick up the screen each tap starts. openAlbum chains the main list,
 * the options dialog and the album, and pageRow reads one page row from the album's list. Most
 * tests make a group with the fixtures, open it, act on it, and then check the stored rows through
 * ActivityHelper. setUp resets the fixtures before each test, because the fixtures and the
 * AppPrefs flag are static state shared by every test.
 */
package com.zalmelia.ai.screen

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.dialogs.ActivityHelper
import app.dialogs.AppPrefs
import app.dialogs.DateUtils
import com.zalmelia.ai.Fixtures
import com.zalmelia.ai.Fixtures.dialogView
import com.zalmelia.ai.Fixtures.follow
import com.zalmelia.ai.Fixtures.group
import com.zalmelia.ai.Fixtures.settle
import com.zalmelia.ai.R
import jp.wasabeef.richeditor.RichEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The album of a group, as the main screen opens it, with its page view and page notes. */
@RunWith(RobolectricTestRunner::class)
class AlbumTest {

    @Before
    fun setUp() {
        Fixtures.reset()
        // Set again after the reset in every test, so no test depends on a value another test left
        // behind.
        AppPrefs.isShowCase = true
    }


    /** Main screen → tap the group → Open. */
    private fun openAlbum(): ActViewDocumentAlbum {
        val main = Fixtures.main()
        // Position 1 rather than 0: the main list's group rows start at 1 (MainTest's names helper
        // drops entry 0), and the one group made here sits there.
        main.findViewById<RecyclerView>(R.id.group_list).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.rowItem).performClick()
        // The row tap opens an options dialog, and dialogView finds the Open button inside it.
        dialogView(R.id.options_open).performClick()
        return follow(main, ActViewDocumentAlbum::class.java)
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !! fails
     * the test if it asks for a page beyond the visible rows.
     */
    private fun pageRow(album: ActViewDocumentAlbum, position: Int): View =
        album.findViewById<RecyclerView>(R.id.documents_recycler).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun opensAGroupAndPagesThroughItFullScreen() {
        group("Trip", pages = 3)
        val album = openAlbum()
        // The list has one row per page, so pages = 3 gives an item count of 3.
        assertEquals(3, album.findViewById<RecyclerView>(R.id.documents_recycler).adapter!!.itemCount)
        pageRow(album, 1).findViewById<View>(R.id.thumbnail).performClick()
        val view = follow(album, ActViewDocument::class.java)
        val pager = view.findViewById<ViewPager>(R.id.document_pager)
        assertEquals(3, pager.adapter!!.count)
        // The pager opens on the tapped page, so its current item is 1, not the first page.
        assertEquals(1, pager.currentItem)
        // The tools act on the page shown: its PDF opens in a viewer, its text goes to extraction.
        val tools = view.findViewById<android.view.ViewGroup>(R.id.document_tools)
        // The test relies on the order of document_tools' children: child 1 starts a chooser and
        // child 2 starts ActTextExtract.
        tools.getChildAt(1).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(view).nextStartedActivity.action)
        tools.getChildAt(2).performClick()
        assertEquals(ActTextExtract::class.java.name, shadowOf(view).nextStartedActivity.component!!.className)
    }

    @Test
    fun lockedGroupAsksForItsPinBeforeOpening() {
        group("Vault", pin = "1357")
        val main = Fixtures.main()
        main.findViewById<RecyclerView>(R.id.group_list).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.rowItem).performClick()
        dialogView(R.id.options_open).performClick()
        // Nothing has started yet, because the PIN dialog comes between Open and the album.
        assertEquals(null, shadowOf(main).nextStartedActivity)
        // zip pairs each box with one digit, so pin1 gets "1" and pin4 gets "7".
        listOf(R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4).zip("1357".toList())
            .forEach { (id, c) -> (dialogView(id) as EditText).setText(c.toString()) }
        dialogView(R.id.save).performClick()
        // The album starts only after the matching PIN is saved.
        assertEquals(ActViewDocumentAlbum::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun pagesHandedOverByFiltersAreStoredInANewGroup() {
        // The pages arrive through static DateUtils fields, not through the intent, so they must
        // be set before the activity is built.
        DateUtils.multipleBitmaps = arrayListOf(
            BitmapFactory.decodeFile(Fixtures.pageFile("a").path), BitmapFactory.decodeFile(Fixtures.pageFile("b").path))
        DateUtils.defaultGroupTag = "ID Card"
        // These extras name the target group and the insert and multiple-page modes; together with
        // the static fields, setup alone stores the pages.
        val intent = Intent(RuntimeEnvironment.getApplication(), ActViewDocumentAlbum::class.java)
            .putExtra("current_group", "Doc_0101").putExtra("INSERT", "INSERT").putExtra("SCANER_MODE", "MULTIPLE")
        val album = Robolectric.buildActivity(ActViewDocumentAlbum::class.java, intent).setup().get()
        // Lets posted work finish before the database is read.
        settle()
        val db = ActivityHelper(album)
        // single() also checks that exactly one group was made, and it carries defaultGroupTag.
        assertEquals("ID Card", db.getAllGroups().single().group_tag)
        assertEquals(2, db.getGroupDocs("Doc_0101").size)
        assertEquals(2, album.findViewById<RecyclerView>(R.id.documents_recycler).adapter!!.itemCount)
    }

    @Test
    fun deletingAPageMovesItToTheTrash() {
        group("Bin", pages = 2)
        val album = openAlbum()
        // Opens the page menu of the first page, Doc_1.
        pageRow(album, 0).findViewById<View>(R.id.menuButton).performClick()
        dialogView(R.id.page_delete).performClick()
        settle()
        val db = ActivityHelper(album)
        // Doc_1 leaves the group and appears in the trash of localuser, and only Doc_2 stays.
        assertEquals(listOf("Doc_2"), db.getGroupDocs("Bin").map { it.group_doc_name })
        assertEquals(listOf("Doc_1"), db.fetchTrash("localuser").map { it.group_doc_name })
        // The group's cover follows the first remaining page, so deleting page 0 must also update
        // group_first_img.
        assertEquals(db.getGroupDocs("Bin")[0].group_doc_img, db.getAllGroups()[0].group_first_img)
    }

    @Test
    fun renameRefusesEmptyAndDigitFirstNames() {
        group("Draft", pages = 1)
        val album = openAlbum()
        album.findViewById<View>(R.id.album_rename).performClick()
        val input = dialogView(R.id.rename_input) as EditText
        // Every bad name gets the same toast: empty, blank, or starting with a digit, even after
        // leading spaces.
        for (bad in listOf("", "9lives", "   ", " 9lives")) {
            input.setText(bad)
            dialogView(R.id.rename_ok).performClick()
            assertEquals("Please Enter Valid Document Name!", ShadowToast.getTextOfLatestToast())
        }
        // Surrounding spaces are trimmed, so " Final " becomes Final, both in the static
        // currentGroup and in the name the page is stored under.
        input.setText(" Final ")
        dialogView(R.id.rename_ok).performClick()
        assertEquals("Final", ActViewDocumentAlbum.currentGroup)
        assertEquals(1, ActivityHelper(album).getGroupDocs("Final").size)
    }

    @Test
    fun noteIsSavedForItsPage() {
        group("Notes", pages = 1)
        val album = openAlbum()
        pageRow(album, 0).findViewById<View>(R.id.noteButton).performClick()
        val note = follow(album, ActDocNote::class.java)
        note.findViewById<RichEditor>(R.id.editor).html = "<b>milk</b>"
        note.findViewById<View>(R.id.btn_save).performClick()
        // The note is stored unchanged as HTML, on the group's only page.
        assertEquals("<b>milk</b>", ActivityHelper(note).getGroupDocs("Notes")[0].group_doc_note)
        assertTrue(note.isFinishing)
    }

    @Test
    fun shareSendsThePagesAndSaveWritesThePdf() {
        group("Pack", pages = 2)
        val album = openAlbum()
        album.findViewById<View>(R.id.album_share).performClick()
        // ivUnlock, then Confirm, shares without a password; the chooser carries the send intent
        // in EXTRA_INTENT.
        dialogView(R.id.ivUnlock).performClick()
        dialogView(R.id.btnConfirm).performClick()
        val send = shadowOf(album).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // One stream per page, so 2.
        assertEquals(2, send.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)

        album.findViewById<View>(R.id.album_save).performClick()
        (dialogView(R.id.switchPinCreate) as SwitchCompat).isChecked = true
        dialogView(R.id.btnConfirm).performClick()
        settle()
        val pdf = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Zalmelia Scanner/Pack.pdf")
        // The PDF has as many pages as the group.
        assertEquals(2, com.lowagie.text.pdf.PdfReader(pdf.path).numberOfPages)
    }

    @Test
    fun aPhotoTakenFromTheAlbumIsAddedToIt() {
        group("Trip", pages = 1)
        // Set before the capture screen starts and cleared in finally, so a failed assertion
        // cannot leave it set for later tests.
        System.setProperty("camera.picture", Fixtures.pageFile("camera").path)
        try {
            val album = openAlbum()
            album.findViewById<View>(R.id.album_add).performClick()
            val capture = follow(album, ActClickNewDocument222::class.java)
            // ?. lets the test go on whether or not the capture screen showed a dialog on start.
            ShadowDialog.getLatestDialog()?.dismiss()
            capture.findViewById<View>(R.id.capture_mode_button).performClick()
            settle()
            // The capture leads to the crop screen, and saving there returns to the album.
            val crop = follow(capture, ActCropDocument::class.java)
            crop.findViewById<View>(R.id.saveButton).performClick()
            settle()
            follow(crop, ActViewDocumentAlbum::class.java)
            // The one existing page plus the new photo gives 2.
            assertEquals(2, ActivityHelper(crop).getGroupDocs("Trip").size)
        } finally {
            System.clearProperty("camera.picture")
        }
    }
}
