/*
 * Exercises signatures from the tools hub: drawing or typing one on the create screen, the saved
 * list with export and delete, and placing one on a document page. draw() feeds one touch stroke
 * to the signature view. saved() lists the Signature folder under the app's external files dir,
 * where each save is counted. The last test goes from the tools to the sign screen and the
 * document view, then checks pixels in the page's bottom-right corner.
 */
package com.zalmelia.ai.screen

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.AppPrefs
import com.zalmelia.ai.Fixtures
import com.zalmelia.ai.Fixtures.group
import com.zalmelia.ai.Fixtures.follow
import com.zalmelia.ai.Fixtures.settle
import com.zalmelia.ai.Fixtures.tools
import com.zalmelia.ai.R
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Signatures, reached from the main screen through settings and the tools hub. */
@RunWith(RobolectricTestRunner::class)
class SignatureTest {

    @Before
    fun setUp() {
        Fixtures.reset()
        AppPrefs.isShowCase = true
        Fixtures.grantPermissions()
    }



    private fun signatureList(): ActSignatureList {
        val tools = tools()
        tools.findViewById<View>(R.id.signatureButton).performClick()
        return follow(tools, ActSignatureList::class.java)
    }

    /**
     * One stroke: down at (20,20), twenty moves of 10 right and 5 down ending at (220,120), then
     * up there, with event times stepping from t.
     */
    private fun draw(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        for (i in 1..20) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 20f + i * 10, 20f + i * 5, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 220f, 120f, 0))
    }

    /**
     * orEmpty gives an empty array when the folder does not exist yet, as before the first save.
     */
    private fun saved(activity: Activity) = File(activity.getExternalFilesDir(null), "Signature").listFiles().orEmpty()

    @Test
    fun drawnSignatureIsSavedAndListed() {
        val list = signatureList()
        list.findViewById<View>(R.id.tv_create_sign).performClick()
        val create = follow(list, ActCreateSign::class.java)
        create.findViewById<View>(R.id.save_sign).performClick()
        // Saving with nothing drawn writes no file.
        assertEquals(0, saved(create).size)
        draw(create.findViewById(R.id.signatureView))
        create.findViewById<View>(R.id.save_sign).performClick()
        settle()
        assertEquals(1, saved(create).size)
        // A fresh list screen is built so the count comes from the files on disk.
        Robolectric.buildActivity(ActSignatureList::class.java).setup().get().also { settle() }.let {
            assertEquals(1, it.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        }
    }

    @Test
    fun typedSignatureNeedsTextAndAFont() {
        val list = signatureList()
        list.findViewById<View>(R.id.tv_create_sign).performClick()
        val create = follow(list, ActCreateSign::class.java)
        create.findViewById<View>(R.id.textTab).performClick()
        settle()
        create.findViewById<View>(R.id.save_sign).performClick()
        // The checks come in order: missing text first, then missing font.
        assertEquals("Create a signature to proceed", ShadowToast.getTextOfLatestToast())
        create.findViewById<EditText>(R.id.editSignText).setText("Ada Lovelace")
        create.findViewById<View>(R.id.save_sign).performClick()
        assertEquals("Please select font style", ShadowToast.getTextOfLatestToast())
        create.findViewById<View>(R.id.fontLayout3).performClick()
        create.findViewById<View>(R.id.save_sign).performClick()
        settle()
        // The text on white, not on a black box.
        assertTrue(android.graphics.Color.red(BitmapFactory.decodeFile(saved(create).single().path).getPixel(1, 1)) > 230)
    }

    @Test
    fun listIsNewestFirstExportsAndDeletesAfterAYes() {
        val dir = File(Fixtures.context.getExternalFilesDir(null), "Signature").apply { mkdirs() }
        // Three files with numeric names; the one removed below is 300.jpg, so row 0 holds the
        // highest number.
        for (name in listOf("100", "300", "200")) Fixtures.pageFile("s$name").copyTo(File(dir, "$name.jpg"))
        val list = signatureList()
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(3, rows.adapter!!.itemCount)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_save_item).performClick()
        val esign = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Zalmelia Scanner/eSign")
        // The row's save button writes one copy into the public Downloads folder.
        assertEquals(1, esign.listFiles()!!.size)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_delete_item).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_yes).performClick()
        // Deleting row 0 after the yes leaves 100 and 200, so row 0 was 300.jpg.
        assertEquals(listOf("100.jpg", "200.jpg"), dir.list()!!.sorted())
    }

    @Test
    fun aDrawnSignatureIsPlacedOnTheFirstPageOnWhite() {
        val page = File(group("Contract", pages = 2).group_first_img!!)
        val list = signatureList()
        list.findViewById<View>(R.id.tv_create_sign).performClick()
        val create = follow(list, ActCreateSign::class.java)
        draw(create.findViewById(R.id.signatureView))
        create.findViewById<View>(R.id.save_sign).performClick()
        settle()
        val tools = tools()
        tools.findViewById<View>(R.id.noOpButton).performClick()
        val sign = follow(tools, ActCsSign::class.java)
        Fixtures.row(sign.findViewById(R.id.recyclerView), 0).findViewById<View>(R.id.main_ll).performClick()
        settle()
        val view = follow(sign, ActViewDocument::class.java)
        // The first document tool shows a list dialog; item 0 of it is picked to place the
        // signature.
        view.findViewById<android.view.ViewGroup>(R.id.document_tools).getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // The signature sits in the bottom-right corner; the strokes run from its top left, and
        // its bottom right stays as white as the page.
        val signed = BitmapFactory.decodeFile(page.path)
        // margin is a twentieth of the width; the box checked is a third of the width wide and a
        // sixth of it high, ending margin in from right and bottom. For a 200x280 page: margin 10,
        // x 124 to 189, y 237 to 269.
        val margin = signed.width / 20
        val corner = (signed.width - margin - signed.width / 3 until signed.width - margin).flatMap { x ->
            (signed.height - margin - signed.width / 6 until signed.height - margin).map { y -> android.graphics.Color.red(signed.getPixel(x, y)) } }
        assertTrue(corner.any { it < 100 })
        // Three pixels in from the box's corner the red channel stays above 230, near white.
        assertTrue(android.graphics.Color.red(signed.getPixel(signed.width - margin - 3, signed.height - margin - 3)) > 230)
    }
}
