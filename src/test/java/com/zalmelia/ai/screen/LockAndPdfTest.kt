/*
 * Exercises group locks and PDF export from the only group's row on the main screen. typePin fills
 * PIN boxes one character each, exportPlainPdf runs the no-password share path, and pdf gives the
 * file an export is expected to write under Downloads. Each test makes its group through the
 * fixtures, taps through the lock or share dialogs, and then checks either the stored group or the
 * PDF itself with PdfReader. setUp resets the shared fixture state before each test.
 */
package com.zalmelia.ai.screen

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ActivityHelper
import app.dialogs.AppPrefs
import com.lowagie.text.exceptions.BadPasswordException
import com.lowagie.text.pdf.PdfReader
import com.zalmelia.ai.Fixtures
import com.zalmelia.ai.Fixtures.main
import com.zalmelia.ai.Fixtures.dialogView
import com.zalmelia.ai.Fixtures.group
import com.zalmelia.ai.Fixtures.settle
import com.zalmelia.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Group locks and PDF export / share, from the main screen. */
@RunWith(RobolectricTestRunner::class)
class LockAndPdfTest {

    @Before
    fun setUp() {
        Fixtures.reset()
        AppPrefs.isShowCase = true
    }


    private fun row(main: ActMain): View =
        main.findViewById<RecyclerView>(R.id.group_list).findViewHolderForAdapterPosition(1)!!.itemView


    /**
     * Box i gets character i, so "12" with two boxes fills pin1 and pin2; a PIN shorter than the
     * box list makes substring throw.
     */
    private fun typePin(pin: String, ids: List<Int>) =
        ids.forEachIndexed { i, id -> (dialogView(id) as EditText).setText(pin.substring(i, i + 1)) }

    private val pinBoxes = listOf(R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4)

    private fun pdf(name: String) = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Zalmelia Scanner/$name.pdf")

    @Test
    fun lockShowsOnTheRowAndUnlockClearsIt() {
        group("Bank")
        val main = main()
        row(main).findViewById<View>(R.id.rowItem).performClick()
        dialogView(R.id.options_lock).performClick()
        // Only two of the four boxes are filled, and the dialog refuses this with a toast.
        typePin("12", pinBoxes.take(2))
        dialogView(R.id.save).performClick()
        assertEquals("Please enter pin", ShadowToast.getTextOfLatestToast())
        typePin("1234", pinBoxes)
        dialogView(R.id.save).performClick()
        settle()
        val locked = ActivityHelper(main).getAllGroups()[0]
        assertEquals("1234", locked.group_pin)
        // A PIN lock made this way has biometric set to NO.
        assertEquals("NO", locked.biometric)
        // The lock frame on the row becomes visible once the group is locked.
        assertEquals(View.VISIBLE, row(main).findViewById<View>(R.id.groupFrameCard).visibility)

        row(main).findViewById<View>(R.id.rowItem).performClick()
        dialogView(R.id.options_lock).performClick()
        // Going through the lock option again with the same PIN removes the lock and leaves an
        // empty group_pin.
        typePin("1234", pinBoxes)
        dialogView(R.id.save).performClick()
        assertEquals("", ActivityHelper(main).getAllGroups()[0].group_pin)
    }

    @Test
    fun wrongPinDoesNotOpenALockedGroup() {
        group("Secret", pin = "4321")
        val main = main()
        // On a locked group, share first asks for the PIN.
        row(main).findViewById<View>(R.id.file_share_button).performClick()
        val verify = ShadowDialog.getLatestDialog()
        typePin("1111", pinBoxes)
        dialogView(R.id.save).performClick()
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast())
        // The same dialog is still the latest, so a wrong PIN neither closes it nor opens another
        // one.
        assertEquals(verify, ShadowDialog.getLatestDialog())
    }

    /** The only group's share button → no password → Confirm. */
    private fun exportPlainPdf() {
        row(main()).findViewById<View>(R.id.file_share_button).performClick()
        dialogView(R.id.ivUnlock).performClick()
        dialogView(R.id.btnConfirm).performClick()
        settle()
    }

    @Test
    fun exportsAPlainPdfToDownloads() {
        group("Plain", pages = 2)
        exportPlainPdf()
        val reader = PdfReader(pdf("Plain").path)
        assertEquals(2, reader.numberOfPages)
        // 595 points is the width of an A4 page; the delta of 1 allows for rounding.
        assertEquals(595f, reader.getPageSize(1).width, 1f)
    }

    @Test
    fun anEmptyGroupIsNotAnnouncedAsExported() {
        group("Hollow", pages = 0)
        exportPlainPdf()
        assertEquals("The document has no pages", ShadowToast.getTextOfLatestToast())
        // No file is written for a group with no pages.
        assertFalse(pdf("Hollow").exists())
    }

    @Test
    fun passwordPdfNeedsItsPassword() {
        group("Locked", pages = 1)
        val main = main()
        row(main).findViewById<View>(R.id.file_share_button).performClick()
        (dialogView(R.id.switchPinCreate) as SwitchCompat).isChecked = true
        (dialogView(R.id.switchPin) as SwitchCompat).isChecked = true
        // The password boxes are p1 to p4, not the lock dialog's pin boxes.
        typePin("9876", listOf(R.id.p1, R.id.p2, R.id.p3, R.id.p4))
        dialogView(R.id.btnConfirm).performClick()
        settle()
        val file = pdf("Locked")
        try {
            PdfReader(file.path)
            // Reached only if the file opened without its password, which fails the test;
            // BadPasswordException is the pass path.
            throw AssertionError("opened without its password")
        } catch (expected: BadPasswordException) {
        }
        // With the password the single page is readable.
        assertEquals(1, PdfReader(file.path, "9876".toByteArray()).numberOfPages)
    }

    @Test
    fun sharesByEmailThroughTheFileProvider() {
        group("Mail")
        val main = main()
        row(main).findViewById<View>(R.id.file_share_button).performClick()
        (dialogView(R.id.switchPinCreate) as SwitchCompat).isChecked = true
        dialogView(R.id.btnConfirm).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // A single file is sent with ACTION_SEND, not ACTION_SEND_MULTIPLE.
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The file goes out through the app's FileProvider authority, not as a raw file path.
        assertEquals("com.zalmelia.ai.provider", uri.authority)
        // The shared PDF is also written to Downloads and is not empty.
        assertNotEquals(0L, pdf("Mail").length())
    }
}
