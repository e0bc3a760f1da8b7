/*
 * Runs a live camera barcode scanner and, for each decoded result, beeps and opens a dialog
 * offering share, call-or-search and copy. bindViews adds a CameraScannerView to the content_frame
 * container. onResume attaches this activity as the result handler, starts the camera and applies
 * the scan formats; onPause and onDestroy stop it. Results arrive in handleScanResult, which
 * stores the text in scannedText for the dialog's listeners. Of the three actions, only copy
 * starts the camera again and reapplies the formats before dismissing.
 */
package com.zalmelia.ai.screen

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.SearchManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.zalmelia.ai.R
import com.zalmelia.ai.barcode_readers.CameraScannerView

class ActQRRead : ActBase(), CameraScannerView.ResultHandler {

    companion object {
        private const val TAG = "QRReaderActivity"
    }

    /**
     * Text of the latest scan; the dialog listeners read this field when tapped, so they act on
     * the most recent result.
     */
    private var scannedText: String? = null

    /*
     * Indices into CameraScannerView.ALL_FORMATS of the formats to scan for.
     * When empty, all the formats are used.
     */
    private var selectedFormats: ArrayList<Int>? = null

    /* Barcode scanner view */
    private lateinit var previewContainer: FrameLayout
    private var scannerView: CameraScannerView? = null

    /*
     * Index of the camera to be used for scanning.
     */
    private val cameraIndex = -1


    @SuppressLint("WrongViewCast")
    private fun bindViews() {
        previewContainer = findViewById(R.id.content_frame)
        // Only this path turns the laser off and sets the border radius; the fallback creation in
        // onResume and in the copy listener does not.
        scannerView = CameraScannerView(this)
        scannerView!!.setLaserEnabled(false)
        scannerView?.setBorderCornerRadius(10)
        previewContainer.addView(scannerView)
        findViewById<View>(R.id.imgBack).setOnClickListener { onBackPressed() }
    }

    public override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_qr_reader)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
        )
        bindViews()
    }

    override fun onResume() {
        /*
         * Create the scanner view if it is null.
         */
        if (scannerView == null) {
            scannerView = CameraScannerView(this@ActQRRead)
            previewContainer.addView(scannerView)
        }

        /*
         * Set the result handler for the received scan-results.
         */
        scannerView!!.setResultHandler(this@ActQRRead)

        /*
         * Start the scan
         */
        scannerView!!.startCamera(cameraIndex)
        // Formats are applied after startCamera on every resume; the first call also fills
        // selectedFormats.
        updateScanFormats()
        super.onResume()
    }

    /** The camera is let go while the screen is hidden; onResume starts it again. */
    override fun onPause() {
        scannerView?.stopCamera()
        super.onPause()
    }

    /**
     * Stops the camera again on destroy, after onPause has already stopped it.
     */
    public override fun onDestroy() {
        /*
         * Stop the camera
         */
        scannerView!!.stopCamera()
        super.onDestroy()
    }

    override fun handleScanResult(result: Result?) {
        // The text goes into the field rather than a local copy, so the listeners below read
        // whatever scannedText holds when they are tapped.
        val scanResult = (result!!.text)
        this.scannedText = scanResult
        // A new ToneGenerator is created for every scan, on the notification stream at full
        // volume.
        val toneGenerator = ToneGenerator(
            AudioManager.STREAM_NOTIFICATION,
            ToneGenerator.MAX_VOLUME
        )
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP)
        // Released once the short beep has played.
        Handler(Looper.getMainLooper()).postDelayed({ toneGenerator.release() }, 500)
        // Bottom sheet style dialog with no title and a transparent background; it spans the full
        // width and takes the height of its content.
        val dialog: Dialog = Dialog(this@ActQRRead, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.bottomsheet_qr)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Outside taps and back are both disabled, so the dialog closes only when one of the three
        // listeners below dismisses it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // btnFirst and the txtCall listener below refer to the same view; for text without the
        // tel: prefix it keeps the label from the layout.
        val btnFirst: TextView = dialog.findViewById<TextView>(R.id.txtCall)
        val txtBarResult: TextView = dialog.findViewById<TextView>(R.id.txtBarResult)
        // The "tel:" prefix decides both label and action: "tel:123" opens the dialer, any other
        // text, "telephone" too, becomes a web search query.
        if ((scannedText!!.startsWith("tel:"))) {
            btnFirst.text = "Call"
        }
        txtBarResult.setText(scannedText)
        (dialog.findViewById<View>(R.id.llShare) as TextView).setOnClickListener(View.OnClickListener {
            // Shares the raw text through a chooser; the subject extra is an empty string.
            val shareIntent: Intent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/*"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            shareIntent.putExtra(Intent.EXTRA_TEXT, scannedText)
            startActivity(Intent.createChooser(shareIntent, "Share text using"))
            dialog.dismiss()
        })
        (dialog.findViewById<View>(R.id.txtCall) as TextView).setOnClickListener(View.OnClickListener {
            val mediaCall: Intent
            if ((scannedText!!.startsWith("tel:"))) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                mediaCall = Intent(Intent.ACTION_DIAL)
                mediaCall.setData(Uri.parse(scannedText))
            } else {
                mediaCall = Intent(Intent.ACTION_WEB_SEARCH)
                mediaCall.putExtra(SearchManager.QUERY, scannedText)
            }
            startActivity(mediaCall)
            dialog.dismiss()
        })
        (dialog.findViewById<View>(R.id.imgCopy) as ImageView).setOnClickListener(View.OnClickListener {
            val clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val textToCopy: String? = scannedText
            // The clip label is "text"; the copied value is scannedText as it stands when tapped.
            val clip: ClipData = ClipData.newPlainText("text", textToCopy)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(
                this@ActQRRead,
                ("Text copied to clipboard"),
                Toast.LENGTH_SHORT
            )
                .show()

            /*
             * Resume scanning.
             */
            if (scannerView == null) {
                scannerView = CameraScannerView(this@ActQRRead)
                previewContainer.addView(scannerView)
            }

            /*
             * Set the result handler for the received scan-results.
             */
            scannerView!!.setResultHandler(this@ActQRRead)

            /*
             * Start the scan
             */
            scannerView!!.startCamera(cameraIndex)
            // Unlike share and call, copy repeats the onResume start-up steps above before
            // dismissing, so scanning continues from this dialog.
            updateScanFormats()
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Converts selectedFormats indices into BarcodeFormat values. A null or empty list is first
     * filled with every index of ALL_FORMATS, for example 0, 1, 2 for a three-entry array, so
     * every format is scanned.
     */
    fun updateScanFormats() {
        val scanFormats = ArrayList<BarcodeFormat>()
        if (selectedFormats == null || selectedFormats!!.isEmpty()) {
            // selectedFormats is private and assigned only here, so the full list is built on the
            // first call and reused afterwards.
            selectedFormats = ArrayList<Int>()
            var i = 0
            val size: Int = CameraScannerView.ALL_FORMATS.size
            while (i < size) {
                selectedFormats!!.add(i)
                i++
            }
        }
        for (position in selectedFormats!!) {
            scanFormats.add(CameraScannerView.ALL_FORMATS.get(position))
        }

        // With a null scannerView the list is built but not applied.
        scannerView?.setFormats(scanFormats)
    }


}
