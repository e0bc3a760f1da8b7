/*
 * Tests the main screen over groups made with the fixtures. setUp stores a two-tag list so the tag
 * row can filter. rows, row and names read the group list: row positions start at 1, and names
 * drops adapter entry 0 so it lines up with them. The tests cover listing order, hiding,
 * selection, rename, tagging, favourites, and starting text extraction, then check the adapter,
 * the preferences or ActivityHelper.
 */
package com.zalmelia.ai.screen

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ActivityHelper
import app.dialogs.AppPrefs
import com.zalmelia.ai.Fixtures
import com.zalmelia.ai.Fixtures.main
import com.zalmelia.ai.Fixtures.dialogView
import com.zalmelia.ai.Fixtures.group
import com.zalmelia.ai.Fixtures.settle
import com.zalmelia.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main screen as the app opens it, over groups put in through ActivityHelper. */
@RunWith(RobolectricTestRunner::class)
class MainTest {

    @Before
    fun setUp() {
        Fixtures.reset()
        AppPrefs.isShowCase = true
        AppPrefs.isTagsAdded = true
        // Tag 2, ID Card, is what the tag list's second row filters by in
        // hiddenGroupsAndOtherTagsAreNotListed.
        AppPrefs.saveTagsList("""[{"tagID":"1","tagName":"All Docs","tagDate":""},{"tagID":"2","tagName":"ID Card","tagDate":""}]""")
    }


    private fun rows(main: ActMain) = main.findViewById<RecyclerView>(R.id.group_list)

    private fun row(main: ActMain, position: Int): View =
        rows(main).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * drop(1) skips adapter entry 0, so index 0 of the result is the group shown at row 1.
     */
    private fun names(main: ActMain) = main.documentAdapter!!.arrayList.drop(1).map { it!!.group_name }


    @Test
    fun listsGroupsInGridAndList() {
        group("Receipts")
        group("Letters")
        val main = main()
        // The newest group is listed first.
        assertEquals(listOf("Letters", "Receipts"), names(main))
        assertEquals("Letters", row(main, 1).findViewById<TextView>(R.id.name).text)
        main.findViewById<View>(R.id.view_mode_button).performClick()
        settle()
        // The view mode is stored in the mypref preferences under ViewMode.
        assertEquals("List", main.getSharedPreferences("mypref", 0).getString("ViewMode", null))
        // Two group rows plus entry 0 gives 3.
        assertEquals(3, rows(main).adapter!!.itemCount)
    }

    @Test
    fun hiddenGroupsAndOtherTagsAreNotListed() {
        group("Passport", tag = "ID Card")
        group("Notes")
        // A name built with excludedGroupName is left out of the list.
        group("ad" + ActivityHelper.excludedGroupName)
        val main = main()
        assertEquals(listOf("Notes", "Passport"), names(main))
        main.findViewById<RecyclerView>(R.id.tag_list).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.ll_root_item).performClick()
        // The ID Card tag keeps only the group tagged with it.
        assertEquals(listOf("Passport"), names(main))
    }

    @Test
    fun longPressSelectsAndTapTogglesWhileSelecting() {
        group("A")
        group("B")
        val main = main()
        // A long press selects the row and shows the selection bar.
        row(main, 1).findViewById<View>(R.id.rowItem).performLongClick()
        assertEquals(1, main.selectedCount)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.selection_bar).visibility)
        row(main, 2).findViewById<View>(R.id.rowItem).performClick()
        assertEquals(2, main.selectedCount)
        // A second tap on row 2 (A) deselects it, leaving B from row 1.
        row(main, 2).findViewById<View>(R.id.rowItem).performClick()
        assertEquals(listOf("B"), main.selectedDocs.map { it.group_name })
    }

    @Test
    fun renameRefusesBadNamesAndRenamesTheGroupTable() {
        group("Old", pages = 2)
        val main = main()
        row(main, 1).findViewById<View>(R.id.file_option_button).performClick()
        dialogView(R.id.details_rename).performClick()
        val input = dialogView(R.id.rename_input) as EditText
        // Each bad name gets the same toast: empty, containing a space, or starting with a digit.
        for (bad in listOf("", "two words", "1st")) {
            input.setText(bad)
            dialogView(R.id.rename_ok).performClick()
            assertEquals("Please Enter Valid Document Name!", ShadowToast.getTextOfLatestToast())
        }
        input.setText("New")
        dialogView(R.id.rename_ok).performClick()
        settle()
        assertEquals(listOf("New"), names(main))
        // The pages follow the group to its new name.
        assertEquals(2, ActivityHelper(main).getGroupDocs("New").size)
    }

    @Test
    fun tagAGroupWithANewTag() {
        group("Bill")
        val main = main()
        row(main, 1).findViewById<View>(R.id.file_option_button).performClick()
        dialogView(R.id.details_tag_button).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        settle()
        (dialogView(R.id.tags_name) as EditText).setText("Bills")
        dialogView(R.id.linear_done).performClick()
        settle()
        assertEquals("Bills", ActivityHelper(main).getAllGroups()[0].group_tag)
        // The group is still listed after its tag changes.
        assertEquals(listOf("Bill"), names(main))
    }

    @Test
    fun toggleFavourite() {
        val model = group("Fav")
        val main = main()
        row(main, 1).findViewById<View>(R.id.pin_file).performClick()
        // Favourites are keyed by the group's id as a string.
        assertTrue(ActBase.isFavorite(model.id.toString(), main))
        row(main, 1).findViewById<View>(R.id.pin_file).performClick()
        assertFalse(ActBase.isFavorite(model.id.toString(), main))
    }

    @Test
    fun extractTextPagesThroughTheGroup() {
        group("Letters", pages = 3)
        val main = main()
        row(main, 1).findViewById<View>(R.id.rowItem).performClick()
        dialogView(R.id.options_text).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The intent the option started is replayed into a real ActTextExtract.
        val ocr = Robolectric.buildActivity(ActTextExtract::class.java, intent).setup().get()
        // The counter reads "current / total", starting at page 1 of 3.
        assertEquals("1 / 3", ocr.findViewById<TextView>(R.id.tv_page_counter).text.toString())
        ocr.findViewById<View>(R.id.btn_nav_next).performClick()
        assertEquals("2 / 3", ocr.findViewById<TextView>(R.id.tv_page_counter).text.toString())
    }
}
