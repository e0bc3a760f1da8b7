/*
 * Tests QR codes and text extraction as screens reached from the tools hub. generate picks a code
 * type in ActQRGenerate, enters text and saves the image into the QRCode folder under Downloads,
 * which qrFolder points to. The saved file is then read back, either by the app's reader screen
 * through the camera.picture property or by ZXing directly. setUp resets the fixtures and grants
 * permissions, and tearDown clears the property after every test.
 */
package com.zalmelia.ai.screen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.dialogs.AppPrefs
import app.dialogs.DateUtils
import com.zalmelia.ai.Fixtures
import com.zalmelia.ai.Fixtures.follow
import com.zalmelia.ai.Fixtures.settle
import com.zalmelia.ai.Fixtures.tools
import com.zalmelia.ai.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** QR codes and text extraction, from the tools hub and the main screen. */
@RunWith(RobolectricTestRunner::class)
class QrOcrTest {

    @Before
    fun setUp() {
        Fixtures.reset()
        AppPrefs.isShowCase = true
        Fixtures.grantPermissions()
    }

    @After
    fun tearDown() {
        // Cleared in tearDown so a failed test cannot leave a picture for the next one.
        System.clearProperty("camera.picture")
    }



    private fun generate(type: Int, text: String): ActQRGenerate {
        val tools = tools()
        tools.findViewById<View>(R.id.qrGenerateButton).performClick()
        val qr = follow(tools, ActQRGenerate::class.java)
        // animate = false, then settle, so the type change takes effect before the text is
        // entered.
        qr.findViewById<Spinner>(R.id.even_types).setSelection(type, false)
        settle()
        qr.findViewById<EditText>(R.id.etInputData).setText(text)
        qr.findViewById<View>(R.id.imgDownload).performClick()
        return qr
    }

    private fun qrFolder() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Zalmelia Scanner/QRCode")

    @Test
    fun generatedCodeReadsBackThroughTheReader() {
        // Type 2 with a number reads back as a tel: URI.
        generate(2, "5551234")
        // single() also checks that exactly one image was saved.
        val saved = qrFolder().listFiles()!!.single()
        System.setProperty("camera.picture", saved.path)
        val tools = tools()
        tools.findViewById<View>(R.id.qrReadButton).performClick()
        val reader = follow(tools, ActQRRead::class.java)
        // Gives the reader a second to scan the picture and show its result dialog.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("tel:5551234", dialog.findViewById<TextView>(R.id.txtBarResult).text.toString())
        dialog.findViewById<View>(R.id.txtCall).performClick()
        // A tel: result is dialled with ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, shadowOf(reader).nextStartedActivity.action)
        // Plain text that only starts with the letters "tel" is searched for, not dialled.
        reader.handleScanResult(com.google.zxing.Result("telephone bill", null, null, com.google.zxing.BarcodeFormat.QR_CODE))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtCall).performClick()
        assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(reader).nextStartedActivity.action)
    }

    @Test
    fun aUrlCodeHoldsTheUrlAndEmptyInputIsRefused() {
        generate(4, "https://example.com/a")
        // Decoded with ZXing's own QR reader, apart from the app's reader screen.
        val image = android.graphics.BitmapFactory.decodeFile(qrFolder().listFiles()!!.single().path)
        val pixels = IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }
        val source = com.google.zxing.RGBLuminanceSource(image.width, image.height, pixels)
        assertEquals("https://example.com/a",
            com.google.zxing.qrcode.QRCodeReader().decode(com.google.zxing.BinaryBitmap(com.google.zxing.common.HybridBinarizer(source))).text)
        // Empty text is refused with an error on the input field.
        val qr = generate(0, "")
        assertTrue(qr.findViewById<EditText>(R.id.etInputData).error != null)
    }

    @Test
    fun textOfAPageComesBack() {
        val page = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888)
        Canvas(page).apply {
            drawColor(Color.WHITE)
            drawText("INVOICE 2024", 40f, 180f, Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 90f; color = Color.BLACK })
        }
        // The page reaches the screen through the static DateUtils.currentBitmap, not through the
        // intent.
        DateUtils.currentBitmap = page
        val ocr = Robolectric.buildActivity(ActTextExtract::class.java,
            Intent(Fixtures.context, ActTextExtract::class.java).putExtra("group_name", "Scan")).setup().get()
        val result = ocr.findViewById<TextView>(R.id.ocr_result)
        val placeholder = result.text.toString()
        // Polls up to 60 times, about 30 seconds of sleep at most, until the text differs from
        // what it first showed: the idle runs results posted to the main thread, and the sleep
        // gives other threads time.
        for (i in 0 until 60) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            if (result.text.toString() != placeholder) break
            Thread.sleep(500)
        }
        val text = result.text.toString()
        // contains rather than equals, since recognition may add or change characters; the text is
        // the failure message.
        assertTrue(text, text.contains("INVOICE"))
    }
}
