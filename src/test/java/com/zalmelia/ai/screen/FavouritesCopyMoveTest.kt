/*
 * Tests favourites, copy and move as a user reaches them: from main-screen rows, from the
 * selection bar after a long press, and from an album page's menu. Groups come from the fixtures,
 * each tap is followed into the screen it starts, and the results are checked through db. The main
 * list shows the newest group first after its entry at position 0, so the row positions used here
 * depend on the order the groups are made in. setUp resets the shared fixture state before each
 * test.
 */
package com.zalmelia.ai.screen

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ActivityHelper
import app.dialogs.AppPrefs
import com.zalmelia.ai.Fixtures
import com.zalmelia.ai.Fixtures.main
import com.zalmelia.ai.Fixtures.dialogView
import com.zalmelia.ai.Fixtures.group
import com.zalmelia.ai.Fixtures.follow
import com.zalmelia.ai.Fixtures.settle
import com.zalmelia.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

/** Favourites, copy and move, as the main screen and the album start them. */
@RunWith(RobolectricTestRunner::class)
class FavouritesCopyMoveTest {

    @Before
    fun setUp() {
        Fixtures.reset()
        AppPrefs.isShowCase = true
    }

    /**
     * A getter, so every use builds a new ActivityHelper on the application context and reads
     * whatever the screens have written so far.
     */
    private val db get() = ActivityHelper(RuntimeEnvironment.getApplication())



    private fun mainRow(main: ActMain, position: Int): View =
        main.findViewById<RecyclerView>(R.id.group_list).findViewHolderForAdapterPosition(position)!!.itemView


    private fun rows(activity: android.app.Activity, id: Int) = activity.findViewById<RecyclerView>(id)

    /** Main screen: long-press the group at [position], then copy or move. */
    private fun <T : android.app.Activity> fromMain(position: Int, button: Int, type: Class<T>): T {
        val main = main()
        // The long press starts selection with this group, and the copy or move button in the
        // selection bar then acts on it.
        mainRow(main, position).findViewById<View>(R.id.rowItem).performLongClick()
        main.findViewById<View>(button).performClick()
        return follow(main, type)
    }

    @Test
    fun favouritesListOpensAndUnmarks() {
        group("Keep")
        group("Other")
        val main = main()
        // Row 2 is Keep, because the list puts the newer Other first at row 1.
        mainRow(main, 2).findViewById<View>(R.id.pin_file).performClick()
        main.findViewById<View>(R.id.favourites_button).performClick()
        val favourites = follow(main, ActFavorites::class.java)
        val list = rows(favourites, R.id.recyclerView)
        // Only the pinned group is listed.
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Keep", row.findViewById<android.widget.TextView>(R.id.name).text)

        row.findViewById<View>(R.id.rowItem).performClick()
        // Tapping a favourite opens its album.
        assertEquals(ActViewDocumentAlbum::class.java.name, shadowOf(favourites).nextStartedActivity.component!!.className)

        row.findViewById<View>(R.id.pin_file).performClick()
        // Tapping the pin again removes the group from the stored favourites.
        assertTrue(ActBase.getFavorites(favourites).isEmpty())
    }

    @Test
    fun favouriteSharedAsImagesOrAsAPdfOfItsReadablePages() {
        val keep = group("Pics", pages = 3)
        // Overwrites the middle page's file with text so it cannot be decoded; the image share
        // still sends, and the PDF below keeps only 2 of the 3 pages.
        java.io.File(db.getGroupDocs("Pics")[1].group_doc_img!!).writeText("not an image")
        // Marks the group by its id; the activity is built but not set up, only to supply a
        // context.
        ActBase.addFavorite(keep.id.toString(), Robolectric.buildActivity(ActMain::class.java).get())
        val favourites = Robolectric.buildActivity(ActFavorites::class.java).setup().get().also { settle() }
        val share = rows(favourites, R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.file_share_button)
        share.performClick()
        dialogView(R.id.ivUnlock).performClick()
        dialogView(R.id.btnConfirm).performClick()
        val send = shadowOf(favourites).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // Locked without a PIN: a plain PDF, the unreadable page left out.
        share.performClick()
        dialogView(R.id.ivLock).performClick()
        dialogView(R.id.btnConfirm).performClick()
        settle()
        val pdf = java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
            "Zalmelia Scanner/Pics.pdf")
        // 3 pages minus the unreadable one gives 2.
        assertEquals(2, com.lowagie.text.pdf.PdfReader(pdf.path).numberOfPages)
    }

    @Test
    fun copyAGroupIntoANewNamedFolderRefusingBadNames() {
        group("Source", pages = 2)
        val copy = fromMain(1, R.id.copy_selected, ActCopyFiles::class.java)
        copy.findViewById<View>(R.id.newFolderButton).performClick()
        val input = dialogView(R.id.folderNameInput) as EditText
        // Each bad name has its own toast, matched exactly: empty, containing a space, or starting
        // with a digit.
        for ((bad, message) in listOf("" to "Folder name is required", "a b" to "No Spaces Allowed", "2nd" to "Please Provide Valid Name!!")) {
            input.setText(bad)
            dialogView(R.id.createFolderButton).performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        input.setText("Twin")
        dialogView(R.id.createFolderButton).performClick()
        // distinct counts the page names, so the copy must hold both pages and not one page twice;
        // the source keeps its own 2.
        assertEquals(2, db.getGroupDocs("Twin").map { it.group_doc_name }.distinct().size)
        assertEquals(2, db.getGroupDocs("Source").size)
    }

    @Test
    fun copyAPageIntoAnAutoNamedFolderAndAGroupIntoAnExistingOne() {
        group("Album", pages = 2)
        group("Target", pages = 1)
        // Opens the Album group directly through the current_group extra, without the main screen.
        val album = Robolectric.buildActivity(ActViewDocumentAlbum::class.java,
            Intent().putExtra("current_group", "Album")).setup().get().also { settle() }
        rows(album, R.id.documents_recycler).findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<View>(R.id.menuButton).performClick()
        dialogView(R.id.page_copy).performClick()
        val copy = follow(album, ActCopyFiles::class.java)
        // Quick copy makes a new group whose name starts with Copy_.
        copy.findViewById<View>(R.id.quickCopyButton).performClick()
        // first throws if no such group was made.
        val made = db.getAllGroups().first { it.group_name!!.startsWith("Copy_") }
        assertEquals(1, db.getGroupDocs(made.group_name!!).size)
        // The new group's cover is the copied page, Album's second page.
        assertEquals(db.getGroupDocs("Album")[1].group_doc_img, made.group_first_img)

        // Position 3 is Album: newest first, the Copy_ group and Target come before it.
        val whole = fromMain(3, R.id.copy_selected, ActCopyFiles::class.java)
        val targetRow = rows(whole, R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView
        // The target row's thumbnail has loaded, as a drawable on card_parent's first child,
        // before it is chosen.
        assertNotNull(((targetRow.findViewById<ViewGroup>(R.id.card_parent)).getChildAt(0) as ImageView).drawable)
        targetRow.findViewById<View>(R.id.main_ll).performClick()
        settle()
        whole.findViewById<View>(R.id.copyHereButton).performClick()
        // Target's own page plus Album's 2 gives 3.
        assertEquals(3, db.getGroupDocs("Target").size)
    }

    @Test
    fun movingTheLastPageRemovesTheSourceGroup() {
        group("From", pages = 1)
        group("To", pages = 1)
        val album = Robolectric.buildActivity(ActViewDocumentAlbum::class.java,
            Intent().putExtra("current_group", "From")).setup().get().also { settle() }
        rows(album, R.id.documents_recycler).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.menuButton).performClick()
        dialogView(R.id.page_move).performClick()
        val move = follow(album, ActMoveFiles::class.java)
        // Row 0 of the move list is the destination the page goes to.
        rows(move, R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.ll_root_gitem).performClick()
        settle()
        move.findViewById<View>(R.id.moveButton).performClick()
        assertEquals(2, db.getGroupDocs("To").size)
        // Once its last page has left, From is deleted, so only To remains.
        assertEquals(listOf("To"), db.getAllGroups().map { it.group_name })
    }

    @Test
    fun movingAGroupIntoANewFolderEmptiesTheSourceAndKeepsNotes() {
        group("Old", pages = 2)
        // Gives Doc_1 a note before the move, to check that notes travel with the pages.
        db.saveNote("Old", "Doc_1", "<b>keep</b>")
        val move = fromMain(1, R.id.move_selected, ActMoveFiles::class.java)
        // newDocumentButton moves the group into a new group named with the Doc_ prefix.
        move.findViewById<View>(R.id.newDocumentButton).performClick()
        val moved = db.getAllGroups()
        // The source group is gone, so only the new group is left.
        assertEquals(1, moved.size)
        assertTrue(moved[0].group_name!!.startsWith("Doc_"))
        // The pages keep their order and their notes: Doc_1 has its saved note, and Doc_2, never
        // given one, has the default text.
        assertEquals(listOf("<b>keep</b>", "Insert text here..."), db.getGroupDocs(moved[0].group_name!!).map { it.group_doc_note })
    }
}
