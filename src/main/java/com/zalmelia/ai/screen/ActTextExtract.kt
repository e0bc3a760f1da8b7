/*
 * Shows one image and the text recognized in it, with copy, share and reload actions handled by
 * onClick. Each extractText call shows the loader and starts runOcr on a new background thread.
 * runOcr posts the detected blocks back to the UI thread, where showOcrResult fills resultText and
 * dismisses the loader. In list mode, pageIndex picks the bitmap; the previous and next handlers
 * keep it within 0 to size − 1 and call showPage again.
 */
package com.zalmelia.ai.screen

import com.zalmelia.ai.R

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextBlock
import com.google.android.gms.vision.text.TextRecognizer
import ads.AdController
import app.dialogs.DateUtils

/**
 * Runs text recognition on one image at a time. With the "LIST" extra it pages through ActMain's
 * bitmaps; otherwise it uses DateUtils.currentBitmap with the title shown.
 */
class ActTextExtract : ActBase(), View.OnClickListener {

    private var imageView: ImageView? = null
    private var titleText: TextView? = null
    private var pageCounter: TextView? = null
    private var shareButton: ImageView? = null
    private var copyButton: ImageView? = null
    private var resultText: TextView? = null
    private var backButton: ImageView? = null
    private var prevButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var reloadButton: ImageView? = null
    private var progressDialog: Dialog? = null
    /**
     * Stays empty unless the "LIST" extra is present; showPage reads from it by pageIndex.
     */
    private var bitmaps = ArrayList<Bitmap>()
    /**
     * Zero-based; the counter shows it plus one, so index 0 of three pages reads "1 / 3".
     */
    private var pageIndex = 0
    private var fromList = false
    private var navBar: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_ocr)
        // Only the presence of the extra matters; its value is never read.
        if (intent.hasExtra("LIST")) {
            fromList = true
            // If ActMain returns an empty list, showPage fails on index 0.
            bitmaps = ActMain.getBitmaps()
        } else {
            fromList = false
        }
        bindViews()
        refreshView()
    }

    private fun refreshView() {
        // Set in both modes, but shown only in single-image mode.
        titleText!!.text = intent.getStringExtra("group_name")
        if (fromList) {
            navBar?.visibility = View.VISIBLE
            titleText!!.visibility = View.GONE
            showPage()
        } else {
            navBar?.visibility = View.GONE
            titleText!!.visibility = View.VISIBLE
            imageView!!.setImageBitmap(DateUtils.currentBitmap)
            // Throws if DateUtils.currentBitmap is null.
            extractText(DateUtils.currentBitmap!!)
        }
    }

    private fun bindViews() {
        navBar = findViewById<View>(R.id.nav_bar) as LinearLayout
        backButton = findViewById<View>(R.id.back_button) as ImageView
        prevButton = findViewById<View>(R.id.btn_nav_prev) as ImageView
        nextButton = findViewById<View>(R.id.btn_nav_next) as ImageView
        reloadButton = findViewById<View>(R.id.reload_button) as ImageView
        imageView = findViewById<View>(R.id.iv_ocr) as ImageView
        titleText = findViewById<View>(R.id.title_text) as TextView
        pageCounter = findViewById<View>(R.id.tv_page_counter) as TextView
        shareButton = findViewById<View>(R.id.ocr_button_share) as ImageView
        copyButton = findViewById<View>(R.id.ocr_button_copy) as ImageView
        resultText = findViewById<View>(R.id.ocr_result) as TextView
        AdController.getInstance().showBanner(this, findViewById(R.id.container), findViewById(R.id.admon_container_callout))
        prevButton!!.setOnClickListener { onPrevClicked(this, it) }
        nextButton!!.setOnClickListener { onNextClicked(this, it) }
    }

    private fun showPage() {
        pageCounter!!.text = "${pageIndex + 1} / ${bitmaps.size}"
        val bitmap = bitmaps[pageIndex]
        imageView!!.setImageBitmap(bitmap)
        extractText(bitmap)
    }

    /**
     * One loader dialog is created and reused. It can't be cancelled, which blocks input until
     * recognition ends: showOcrResult dismisses it, and so does a recognizer that can't run or fails.
     */
    private fun extractText(bitmap: Bitmap) {
        if (progressDialog == null) {
            progressDialog = Dialog(this).apply {
                setContentView(R.layout.loader_layout)
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and ColorDrawable(0) gives a
                // transparent background around the loader layout.
                window!!.setLayout(-1, -2)
                window!!.setBackgroundDrawable(ColorDrawable(0))
                window!!.attributes.windowAnimations = android.R.style.Animation_Dialog
                show()
            }
        } else {
            progressDialog!!.show()
        }
        // Recognition runs off the UI thread; each call starts its own thread.
        Thread { runOcr(this, bitmap) }.start()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.back_button -> onBackPressed()
            R.id.ocr_button_copy -> {
                val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(ClipData.newPlainText("text", resultText!!.text.toString()))
                Toast.makeText(this, "Text copied to clipboard", Toast.LENGTH_SHORT).show()
            }
            R.id.reload_button -> {
                // Clears the old text first, then reruns recognition on the same image or page,
                // because pageIndex is unchanged.
                resultText!!.text = ""
                refreshView()
            }
            R.id.ocr_button_share -> {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/*"
                    putExtra(Intent.EXTRA_SUBJECT, "OCR Text")
                    putExtra(Intent.EXTRA_TEXT, resultText!!.text.toString())
                }
                startActivity(Intent.createChooser(intent, "Share text using"))
            }
        }
    }

    companion object {
        private fun runOcr(activity: ActTextExtract, bitmap: Bitmap) {
            // A new recognizer is built for each page, and released once it is done.
            val recognizer = TextRecognizer.Builder(activity.applicationContext).build()
            // When the recognizer isn't operational, only the loader is dismissed, and resultText
            // keeps its previous text.
            if (!recognizer.isOperational) {
                Log.e("ImageToTextActivity", "Detector dependencies not loaded yet")
                recognizer.release()
                activity.runOnUiThread { activity.progressDialog!!.dismiss() }
                return
            }
            try {
                val blocks = recognizer.detect(Frame.Builder().setBitmap(bitmap).build())
                // The result is posted to the UI thread because views must only be changed there.
                activity.runOnUiThread { showOcrResult(blocks, activity) }
            } catch (e: Exception) {
                e.printStackTrace()
                activity.runOnUiThread { activity.progressDialog!!.dismiss() }
            } finally {
                // Runs after detect on both success and failure; the blocks were already returned,
                // so showOcrResult still has them.
                recognizer.release()
            }
        }

        private fun showOcrResult(textBlockSparseArray: SparseArray<TextBlock>, activity: ActTextExtract) {
            if (textBlockSparseArray.size() != 0) {
                val sb = StringBuilder()
                for (i in 0 until textBlockSparseArray.size()) {
                    // Joins the block values in array order, each followed by a space, so "Hello"
                    // and "World" become "Hello World ".
                    sb.append((textBlockSparseArray.valueAt(i) as TextBlock).value)
                    sb.append(" ")
                }
                activity.resultText!!.text = sb.toString()
            } else {
                // Shown when detection succeeds but finds no blocks, unlike failures, which leave
                // the old text.
                activity.resultText!!.text = "No Text Found..."
            }
            activity.progressDialog!!.dismiss()
        }

        private fun onPrevClicked(activity: ActTextExtract, button: View) {
            // Stops at the first page; tapping previous there does nothing.
            if (activity.pageIndex != 0) {
                activity.pageIndex--
                activity.showPage()
            }
        }

        private fun onNextClicked(activity: ActTextExtract, button: View) {
            // Stops at the last page, when pageIndex + 1 equals the size; for three pages, index 2
            // is the last.
            if (activity.bitmaps.size != activity.pageIndex + 1) {
                activity.pageIndex++
                activity.showPage()
            }
        }
    }
}
