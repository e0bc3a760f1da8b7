package com.zalmelia.ai.screen

import android.content.DialogInterface

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions.RESULT_FORMAT_JPEG
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions.SCANNER_MODE_FULL
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.zalmelia.ai.R
import databinding.DocumentCaptureBinding
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import me.pqpo.smartcropperlib.view.CropImageView
import ads.AppState
import app.dialogs.ActivityHelper
import app.dialogs.DateUtils

/**
 * One onClick handles every button by view id, and the ID-card stages are plain layouts on one
 * screen that are shown or hidden rather than separate screens.
 */
class ActClickNewDocument222 : ActBase(), View.OnClickListener {

    /**
     * cameraLayout, resultLayout and tipLayout are the camera, crop-result and filter-preview
     * stages of the ID flow. onClick and onBackPressed move between them, usually showing one and
     * hiding the other two.
     */
    private var cameraLayout: LinearLayout? = null
    private var resultLayout: LinearLayout? = null
    private var tipLayout: LinearLayout? = null
    private var toolLayout: LinearLayout? = null
    private var nextLayout: LinearLayout? = null

    private var backButton: ImageView? = null
    private var flashButton: ImageView? = null
    /**
     * Takes the flash button's place once two ID sides are held (see onBackPressed and the
     * gallery_button branch); confirming a discard in showDiscardConfirm swaps them back.
     */
    private var sideTwoButton: ImageView? = null
    private var captureButton: ImageView? = null
    private var modeButton: ImageView? = null
    /**
     * Triggers cameraView.takePicture in the capture_mode_button branch, while captureButton opens
     * the gallery picker instead.
     */
    private var captureModeButton: ImageView? = null
    private var cameraSwitchButton: ImageView? = null
    private var galleryButton: ImageView? = null
    private var rotateButton: ImageView? = null
    private var confirmButton: ImageView? = null
    private var doneButton: ImageView? = null

    private var docTab: TextView? = null
    private var bookTab: TextView? = null
    private var ocrTab: TextView? = null
    private var idCardTab: TextView? = null
    private var photoTab: TextView? = null
    private var cancelButton: TextView? = null
    private var resetText: TextView? = null

    private var bookTabView: View? = null
    private var docTabView: View? = null
    private var idCardTabView: View? = null
    private var photoTabView: View? = null

    /**
     * Public getter with a private setter. It is null only until bindViews runs, which is why
     * setupCamera and the camera click branches check it before use.
     */
    var cameraView: CameraView? = null
        private set

    /**
     * Shows the second ID side for cropping. The reset_button, layout_next and tool_layout
     * branches read its crop or replace its image.
     */
    private var cropView: CropImageView? = null

    var photoView: PhotoView? = null
        private set

    var progressBar: ProgressBar? = null
        private set

    /**
     * Set from the cropped ID image when layout_next is tapped. The chip buttons copy it into
     * croppedBitmap, and done_button falls back to it when croppedBitmap is null.
     */
    var originalBitmap: Bitmap? = null
        private set

    /**
     * Written from a background thread by the photo_page, camera_page and ocr_page branches. It is
     * read on the main thread by ShowCroppedImageTask and by done_button.
     */
    var croppedBitmap: Bitmap? = null

    /**
     * Target group for the filters screen. startIdCardFlow, startBookFlow or startMultiScan sets
     * it just before the matching filters method puts it into the intent.
     */
    private var groupName: String? = null

    /**
     * Shared index into flashIcons and flashModes. It starts at 0 (auto), so the first tap on the
     * flash button moves it to 1.
     */
    private var flashIndex: Int = 0

    private var binding: DocumentCaptureBinding? = null

    /**
     * True once slot 0 of idCardSides holds the first side in the two-sided flow.
     * handlePickedImage reads it to decide whether the next image goes to slot 0 or slot 1, and
     * cancel_button and showDiscardConfirm reset it.
     */
    private var idCardFirstCaptured = false

    private var helper: ActivityHelper? = null

    /**
     * All four launchers are registered in property initializers, so registration happens while
     * the activity is being constructed, before it is started, as the Activity Result API
     * requires. Each launcher ties one kind of scanner session to its own result handler.
     */
    private var rotatedScanLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            handleRotatedScanResult(result)
        }
    /**
     * Started by startIdScan with a page limit of 1.
     */
    private var singleDocLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            handleSingleDocResult(result)
        }
    /**
     * Started by startBookScan; its handler stores the pages in DateUtils.multipleBitmaps without
     * rotating them.
     */
    private var bookScanLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            handleBookPageResult(result)
        }
    /**
     * Started by startDoubleScan; its handler may call handlePickedImage once for each returned
     * page.
     */
    private var doubleDocLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            handleDocumentScanResult(result)
        }

    /**
     * Build the book option dialog and wire dialog clicks.
     */
    private fun showBookOptionsDialog() {
        // The option_book prompt stays hidden while this dialog is open. Only the close icon shows
        // it again, and starting the scan leaves it hidden.
        binding?.optionBook?.visibility = View.GONE

        // The dialog cannot be dismissed by back or by an outside touch, so the close icon and
        // scanStart are the only ways out of it.
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            setContentView(R.layout.dialog_books_options)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // All seven views are cast straight from the dialog_books_options layout, so that layout
        // must contain each of these ids with a matching view type.
        val scanStart = dialog.findViewById<View>(R.id.scan_start) as TextView
        val front = dialog.findViewById<View>(R.id.front_bg) as LinearLayout
        val back = dialog.findViewById<View>(R.id.back_bg) as LinearLayout
        val front2 = dialog.findViewById<View>(R.id.front_bg2) as LinearLayout
        val back2 = dialog.findViewById<View>(R.id.back_bg2) as LinearLayout
        val front3 = dialog.findViewById<View>(R.id.front_bg3) as LinearLayout
        val back3 = dialog.findViewById<View>(R.id.back_bg3) as LinearLayout

        (dialog.findViewById<View>(R.id.img_close) as ImageView).setOnClickListener {
            binding?.optionBook?.visibility = View.VISIBLE
            dialog.dismiss()
        }

        // The tile highlight is only visual and nothing stores it, so this launches the same
        // rotated book scan whichever tile is highlighted.
        scanStart.setOnClickListener {
            dialog.dismiss()
            startRotatedBookScan()
        }

        // The six tiles behave as a single-choice group: each click first paints all six with
        // curve_black, then paints the tapped tile with curve_white.
        front.setOnClickListener {
            resetOptionBackgrounds(front, back, front2, back2, front3, back3)
            highlightOption(front)
        }
        back.setOnClickListener {
            resetOptionBackgrounds(front, back, front2, back2, front3, back3)
            highlightOption(back)
        }
        front2.setOnClickListener {
            resetOptionBackgrounds(front, back, front2, back2, front3, back3)
            highlightOption(front2)
        }
        back2.setOnClickListener {
            resetOptionBackgrounds(front, back, front2, back2, front3, back3)
            highlightOption(back2)
        }
        front3.setOnClickListener {
            resetOptionBackgrounds(front, back, front2, back2, front3, back3)
            highlightOption(front3)
        }
        back3.setOnClickListener {
            resetOptionBackgrounds(front, back, front2, back2, front3, back3)
            highlightOption(back3)
        }

        dialog.show()
    }

    /**
     * Ask for confirmation before discarding captured ID images.
     */
    private fun showDiscardConfirm(mode: String?) {
        // mode is the mode to switch to. When ID card sides are held, the switch happens only after
        // the user confirms. "Yes" discards every side, restores the single-side buttons and
        // resets idCardFirstCaptured. "No" leaves both the mode and the sides untouched.
        if (idCardSides.size > 0) {
            // Reuses the device_properties layout for the confirmation sheet and fills in the
            // header, description and button labels in code.
            val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
            val view = layoutInflater.inflate(R.layout.device_properties, null)
            dialog.setContentView(view)

            dialog.window?.let { window ->
                val params = window.attributes
                params?.windowAnimations = R.style.BaseBottomSheetDialog
            }

            (dialog.findViewById<View>(R.id.tvHeader) as TextView).text = "Confirmation?"
            (dialog.findViewById<View>(R.id.description) as TextView).text =
                "you want to discard this image?"

            (dialog.findViewById<View>(R.id.txtPositive) as TextView).text = "Yes"
            (dialog.findViewById<View>(R.id.txtPositive) as TextView).setOnClickListener {
                dialog.dismiss()
                idCardSides.clear()
                flashButton!!.visibility = View.VISIBLE
                sideTwoButton!!.visibility = View.GONE
                idCardFirstCaptured = false
                DateUtils.scanMode = mode
                setTabSelection(true)
            }

            (dialog.findViewById<View>(R.id.txtNegative) as TextView).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        } else {
            DateUtils.scanMode = mode
            setTabSelection(true)
        }
    }

    private fun showSideChoiceDialog() {
        // Hides the option_doc prompt. It comes back when the dialog is cancelled or when the
        // right-hand option is confirmed.
        binding?.optionDoc?.visibility = View.GONE

        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            setContentView(R.layout.select_eight_shape)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        val tvTitle = dialog.findViewById<View>(R.id.scan_start) as TextView
        val rightLayout = dialog.findViewById<View>(R.id.right_side_layout) as LinearLayout
        val leftLayout = dialog.findViewById<View>(R.id.lift_side_layout) as LinearLayout

        // The left option is preselected
        var leftSelected = true

        // LEFT SIDE CLICK
        leftLayout.setOnClickListener {
            // leftSelected is captured by all three listeners; the background swap only mirrors it
            // on screen.
            leftLayout.setBackgroundResource(R.drawable.curve_white)
            rightLayout.setBackgroundResource(0)
            leftSelected = true
        }

        // RIGHT SIDE CLICK
        rightLayout.setOnClickListener {
            leftLayout.setBackgroundResource(0)
            rightLayout.setBackgroundResource(R.drawable.curve_white)
            leftSelected = false
        }

        // MODE CONFIRMATION CLICK
        tvTitle.setOnClickListener {
            // Confirming the left option starts the 10-page book scanner through startBookScan.
            // Confirming the right option starts no scan and only brings the option_doc prompt
            // back.
            if (leftSelected) {
                startBookScan()
            } else {
                binding?.optionDoc?.visibility = View.VISIBLE
            }

            dialog.dismiss()
        }

        (dialog.findViewById<View>(R.id.imgCancel) as ImageView).setOnClickListener {
            binding?.optionDoc?.visibility = View.VISIBLE
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showSourceDialog() {
        // The option_card prompt is hidden here and shown again only by the cancel icon; picking
        // either source leaves it hidden.
        binding?.optionCard?.visibility = View.GONE

        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            setContentView(R.layout.idcard)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        (dialog.findViewById<View>(R.id.camera_databt) as LinearLayout).setOnClickListener {
            // scanSide is set before the scanner starts because handleSingleDocResult passes the
            // page on to handlePickedImage, which branches on scanSide.
            DateUtils.scanSide = "Single"
            dialog.dismiss()
            startIdScan()
        }

        (dialog.findViewById<View>(R.id.sdcard_databt) as LinearLayout).setOnClickListener {
            // With "Double", handleDocumentScanResult gives both pages to handlePickedImage,
            // filling idCardSides slots 0 and 1. If only one page comes back, scanSide is switched
            // back to "Single".
            DateUtils.scanSide = "Double"
            startDoubleScan()
            dialog.dismiss()
        }

        (dialog.findViewById<View>(R.id.imgCancel) as ImageView).setOnClickListener {
            binding?.optionCard?.visibility = View.VISIBLE
            dialog.dismiss()
        }

        dialog.show()
    }

    /** Register the picture callback and pick the starting scan mode. */
    private fun setupCamera() {
        // The listener is added once, from onCreate. The checks inside read DateUtils.scanMode
        // when the shot arrives, so a tab switch after the listener is added still changes what
        // the next capture does.
        if (cameraView != null) {
            cameraView!!.addCameraListener(object : CameraListener() {
                // Only Document, Photo and OCR shots are handled; in ID Card or Book mode the
                // picture is dropped. capture_mode_button calls takePicture only in those three
                // modes.
                override fun onPictureTaken(result: PictureResult) {
                    val data = result.data

                    Log.e(logTag, "onPictureTaken " + data.size)

                    // The JPEG bytes are written to a file first because readExifRotation reads
                    // orientation from a path. The decoded bitmap is then turned by that angle: an
                    // EXIF ROTATE_90 on a 4000x3000 image gives a 3000x4000 currentBitmap.
                    if (DateUtils.scanMode == "Document") {
                        val outputDirectory =
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        // Files are named after the current time in milliseconds and kept in the
                        // app-specific Pictures directory.
                        val photoFile = File(
                            outputDirectory,
                            System.currentTimeMillis().toString() + ".jpg"
                        )
                        try {
                            val fos = FileOutputStream(photoFile)
                            fos.write(data)
                            fos.close()
                            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)

                            val rotation = readExifRotation(photoFile.path)
                            val matrix = Matrix()
                            matrix.postRotate(rotation.toFloat())

                            DateUtils.currentBitmap =
                                Bitmap.createBitmap(
                                    bitmap,
                                    0,
                                    0,
                                    bitmap.width,
                                    bitmap.height,
                                    matrix,
                                    true
                                )
                            // Hides the spinner that capture_mode_button showed just before
                            // takePicture.
                            progressBar!!.visibility = View.GONE

                            // clickCount is increased before every showAd call in this class. The
                            // navigation sits in the callback, so it happens only when showAd
                            // invokes that callback.
                            store.clickCount++
                            store.showAd(true, this@ActClickNewDocument222) {
                                val intent = Intent(
                                    this@ActClickNewDocument222,
                                    ActCropDocument::class.java
                                )
                                this@ActClickNewDocument222.startActivity(intent)
                                this@ActClickNewDocument222.finish()
                            }

                        } catch (e: IOException) {
                            Log.w(
                                logTag,
                                "Cannot write to $photoFile", e
                            )
                        }
                    }
                    // This is a separate if rather than an else-if, but scanMode holds a single
                    // value, so at most one of the Document, Photo and OCR blocks runs per shot.
                    if (DateUtils.scanMode == "Photo") {
                        val outputDirectory =
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        val photoFile = File(
                            outputDirectory,
                            System.currentTimeMillis().toString() + ".jpg"
                        )
                        try {
                            val fos = FileOutputStream(photoFile)
                            fos.write(data)
                            fos.close()
                            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)

                            val rotation = readExifRotation(photoFile.path)
                            val matrix = Matrix()
                            matrix.postRotate(rotation.toFloat())

                            DateUtils.currentBitmap =
                                Bitmap.createBitmap(
                                    bitmap,
                                    0,
                                    0,
                                    bitmap.width,
                                    bitmap.height,
                                    matrix,
                                    true
                                )
                            progressBar!!.visibility = View.GONE

                            store.clickCount++
                            store.showAd(true, this@ActClickNewDocument222) {
                                val intent = Intent(
                                    this@ActClickNewDocument222,
                                    ActCropDocument::class.java
                                )
                                this@ActClickNewDocument222.startActivity(intent)
                                this@ActClickNewDocument222.finish()
                            }

                        } catch (e: IOException) {
                            Log.w(
                                logTag,
                                "Cannot write to $photoFile", e
                            )
                        }

                    } else if (DateUtils.scanMode == "OCR") {
                        // Same save, decode and rotate steps as above. The result goes to
                        // ActTextExtract with a group_name extra, and this activity is not
                        // finished, so it stays beneath the extraction screen.
                        val outputDirectory =
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        val photoFile = File(
                            outputDirectory,
                            System.currentTimeMillis().toString() + ".jpg"
                        )
                        try {
                            val fos = FileOutputStream(photoFile)
                            fos.write(data)
                            fos.close()
                            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)

                            val rotation = readExifRotation(photoFile.path)
                            val matrix = Matrix()
                            matrix.postRotate(rotation.toFloat())

                            DateUtils.currentBitmap =
                                Bitmap.createBitmap(
                                    bitmap,
                                    0,
                                    0,
                                    bitmap.width,
                                    bitmap.height,
                                    matrix,
                                    true
                                )
                            progressBar!!.visibility = View.GONE

                            store.clickCount++
                            store.showAd(true, this@ActClickNewDocument222) {
                                val intent = Intent(
                                    this@ActClickNewDocument222,
                                    ActTextExtract::class.java
                                )

                                intent.putExtra("group_name", getString(R.string.txt_extracted_text))
                                this@ActClickNewDocument222.startActivity(intent)
                            }

                        } catch (e: IOException) {
                            Log.w(
                                logTag,
                                "Cannot write to $photoFile", e
                            )
                        }

                    }
                }
            })
        }

        // Startup resets the ID flow to no held sides and single-sided scanning, and only then
        // does the category picked elsewhere choose the first mode.
        idCardSides.clear()
        DateUtils.scanSide = "Single"
        // Category to mode: Business Card and ID Card both map to "ID Card", Academic to "Book",
        // OCR to "OCR", Personal to "Photo", and All Docs or any other value, null included, to
        // "Document". Passing true opens that mode's option dialog at once, so "Academic" opens
        // the book options dialog.
        when (DateUtils.category) {
            "All Docs" -> {
                DateUtils.scanMode = "Document"
                setTabSelection(true)
            }

            "Business Card" -> {
                DateUtils.scanMode = "ID Card"
                setTabSelection(true)
            }

            "ID Card" -> {
                DateUtils.scanMode = "ID Card"
                setTabSelection(true)
            }

            "Academic" -> {
                DateUtils.scanMode = "Book"
                setTabSelection(true)
            }

            "OCR" -> {
                DateUtils.scanMode = "OCR"
                setTabSelection(true)
            }

            "Personal" -> {
                DateUtils.scanMode = "Photo"
                setTabSelection(true)
            }

            else -> {
                DateUtils.scanMode = "Document"
                setTabSelection(true)
            }
        }
    }

    /** Go to filters after crop for single ID. */
    fun startIdCardFlow() {
        // A new group name is built only when openMode is "Group", from "Doc" plus
        // DateUtils.format of the _ddMMHHmmss pattern. Otherwise the album screen's current group
        // is reused.
        groupName =
            if (DateUtils.openMode == "Group")
                "Doc" + DateUtils.format("_ddMMHHmmss")
            else
                ActViewDocumentAlbum.currentGroup
        store.clickCount++
        store.showAd(true, this) {
            // Starts the filters screen in SINGLE mode; currentBitmap, set by handlePickedImage
            // just before this call, holds the page.
            openSingleFilters()
        }
    }

    /** Go to filters after the book pages were split. */
    fun startBookFlow() {
        // Same naming rule as startIdCardFlow. It is reached only from the Book branch of
        // handlePickedImage, after bitmaps has been refilled.
        groupName =
            if (DateUtils.openMode == "Group")
                "Doc" + DateUtils.format("_ddMMHHmmss")
            else
                ActViewDocumentAlbum.currentGroup
        store.clickCount++
        store.showAd(true, this) {
            openBookFilters()
        }
    }

    /**
     * Handle a newly scanned image based on the current mode.
     */
    fun handlePickedImage(uri: Uri?) {
        Log.e(logTag, "onPictureTaken " + null)
        // Branches on DateUtils.scanMode, then on scanSide. Document ignores uri and goes to
        // startMultiScan; single ID decodes uri into currentBitmap; double ID fills idCardSides;
        // Book splits DateUtils.multipleBitmaps. Photo, OCR or any other mode does nothing here.
        if (DateUtils.scanMode == "Document") {
            try {
                startMultiScan()
            } catch (e: IOException) {
                Log.w(logTag, "Cannot write to $uri", e)
            }
        } else if (DateUtils.scanMode == "ID Card" && DateUtils.scanSide == "Single") {
            try {
                // MediaStore.Images.Media.getBitmap throws IOException when the uri cannot be
                // opened; the catch only logs it, and nothing navigates.
                DateUtils.currentBitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                startIdCardFlow()
            } catch (e: IOException) {
                Log.w(logTag, "Cannot write to $uri", e)
            }
        } else if (DateUtils.scanMode == "ID Card" && DateUtils.scanSide == "Double") {
            // For a two-page scan, handleDocumentScanResult calls this twice in a row. The first
            // call fills slot 0 and sets the flag, and the second fills slot 1 and opens
            // ActEditID.
            if (!idCardFirstCaptured) {
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                    DateUtils.idCardBitmap = bitmap
                    idCardSides.add(0, DateUtils.idCardBitmap!!)
                    Log.e(logTag, "onPictureTaken: " + idCardSides.size)
                    idCardFirstCaptured = true
                } catch (e: IOException) {
                    Log.w(logTag, "Cannot write to $uri", e)
                }
            } else {
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                    DateUtils.idCardBitmap = bitmap
                    // Adding at index 1 needs slot 0 to be present, which a true
                    // idCardFirstCaptured stands for. With the list at size 1 this appends,
                    // bringing it to size 2.
                    idCardSides.add(1, DateUtils.idCardBitmap!!)
                    Log.e(logTag, "onPictureTaken: " + idCardSides.size)
                    cameraLayout!!.visibility = View.GONE
                    progressBar!!.visibility = View.GONE
                    resultLayout!!.visibility = View.VISIBLE
                    // The second side is also loaded into the crop view and the result stage is
                    // shown, but the callback below then opens ActEditID and finishes this screen.
                    cropView!!.setImageToCrop(DateUtils.idCardBitmap)
                    store.clickCount++
                    store.showAd(true, this) {
                        startActivity(Intent(this@ActClickNewDocument222, ActEditID::class.java))
                        finish()
                    }
                } catch (e: IOException) {
                    Log.w(logTag, "Cannot write to $uri", e)
                }
            }
        } else if (DateUtils.scanMode == "Book") {
            val outputDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val photoFile = File(outputDirectory, System.currentTimeMillis().toString() + ".jpg")
            try {
                // Both lists are emptied before the split, so pages from an earlier book scan do
                // not carry over into this one.
                bitmaps.clear()
                bookItems.clear()
                // bookBitmaps must be non-null here. The !! throws a NullPointerException, which
                // the IOException catch below does not handle. Each entry adds two pages, top then
                // bottom, so 3 scans give 6 entries in bitmaps. The split uses integer division:
                // for a height of 1401, both halves are 700 rows tall and the last row is dropped.
                val count = DateUtils.multipleBitmaps?.size!!
                // Every scanned spread is split into its upper and lower half
                for (i in 0 until count) {
                    DateUtils.bookBitmap = DateUtils.multipleBitmaps!![i]
                    val topHalf = Bitmap.createBitmap(
                        DateUtils.bookBitmap!!,
                        0,
                        0,
                        DateUtils.bookBitmap!!.width,
                        DateUtils.bookBitmap!!.height / 2
                    )
                    // Each half is turned by -90 degrees. After handleRotatedScanResult has turned
                    // the page by +90, this brings each half back upright: an 800x1200 scan
                    // becomes 1200x800, then halves of 1200x400, then pages of 400x1200.
                    bitmaps.add(rotateBitmap(topHalf, -90F))
                    val bottomHalf = Bitmap.createBitmap(
                        DateUtils.bookBitmap!!,
                        0,
                        DateUtils.bookBitmap!!.height / 2,
                        DateUtils.bookBitmap!!.width,
                        DateUtils.bookBitmap!!.height / 2
                    )
                    bitmaps.add(rotateBitmap(bottomHalf, -90F))
                }
                // The split pages are left in the companion list bitmaps, and startBookFlow then
                // opens the filters screen in BOOK mode.
                startBookFlow()
            } catch (e: IOException) {
                Log.w(logTag, "Cannot write to $photoFile", e)
            }
        }
    }

    /** Set UI colors for the chosen mode tab and open its options dialog. */
    fun setTabSelection(openOptions: Boolean) {

        // A null or unknown scanMode returns before anything changes. The indices follow the order
        // of the textColors and bgColors writes below: doc, book, ocr, id, photo, so OCR is 2 and
        // ID Card is 3.
        val index = when (DateUtils.scanMode) {
            "Document" -> 0
            "Book" -> 1
            "ID Card" -> 3
            "OCR" -> 2
            "Photo" -> 4
            else -> return
        }

        // hide all pop up layouts
        binding?.optionDoc?.visibility = View.GONE
        // All three option prompts are hidden on every mode change; each option dialog opened
        // below decides whether its own prompt comes back.
        binding?.optionBook?.visibility = View.GONE
        binding?.optionCard?.visibility = View.GONE

        val normalTextColor = R.color.white
        val selectedTextColor = R.color.button_color_color

        // Every tab starts with the normal color and only the selected index gets the highlight,
        // so scanMode "OCR" gives index 2 and only ocrTab changes color.
        val textColors = IntArray(5) { normalTextColor }
        textColors[index] = selectedTextColor

        docTab!!.setTextColor(resources.getColor(textColors[0]))
        bookTab!!.setTextColor(resources.getColor(textColors[1]))
        ocrTab!!.setTextColor(resources.getColor(textColors[2]))
        idCardTab!!.setTextColor(resources.getColor(textColors[3]))
        photoTab!!.setTextColor(resources.getColor(textColors[4]))

        // The mode button gets the card_frame drawable whatever the mode is.
        modeButton?.setImageDrawable(resources.getDrawable(R.drawable.card_frame))

        val normalBg = R.drawable.layout_flat_transparent_background
        val selectedBg = R.drawable.layout_circular_transparent_background

        // Works like textColors: only the selected tab gets the circular background and the other
        // four get the flat one.
        val bgColors = IntArray(5) { normalBg }
        bgColors[index] = selectedBg
        docTab!!.setBackgroundDrawable(ContextCompat.getDrawable(this, bgColors[0]))

        bookTab!!.setBackgroundDrawable(ContextCompat.getDrawable(this, bgColors[1]))

        ocrTab!!.setBackgroundDrawable(ContextCompat.getDrawable(this, bgColors[2]))

        idCardTab!!.setBackgroundDrawable(ContextCompat.getDrawable(this, bgColors[3]))

        photoTab!!.setBackgroundDrawable(ContextCompat.getDrawable(this, bgColors[4]))

        // Only Document (0), Book (1) and ID Card (3) have option dialogs; OCR and Photo just mark
        // their tab. setupCamera and showDiscardConfirm both pass true, so a confirmed switch to
        // one of those three modes opens its dialog.
        if (openOptions) {
            when (index) {
                0 -> {
                    showSideChoiceDialog()
                }

                1 -> {
                    showBookOptionsDialog()
                }

                3 -> showSourceDialog()

                else -> {

                }
            }
        }

    }

    /**
     * A 10 ms pulse on tab taps. VibrationEffect is used from API 26 (O), and the older int
     * overload below that level.
     */
    fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    10,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(10)
        }
    }

    companion object {
        /**
         * flashIcons and flashModes are parallel arrays: index 0 is auto (mode 2), 1 is off (mode
         * 0) and 2 is on (mode 1). Starting from flashIndex 0, successive taps go off, on, auto,
         * off.
         */
        private val flashIcons = intArrayOf(
            R.drawable.ic_flash_auto, R.drawable.ic_flash_off,
            R.drawable.ic_flash_on
        )

        // 0 = off, 1 = on, anything else = auto
        private val flashModes = intArrayOf(
            2, 0, 1
        )

        /**
         * Fragment tag under which onResume shows the PermissionRationaleDialog.
         */
        private val dialogTag = "dialog"
        private val logTag = "CaptureDocActivity"

        @JvmField
        var bitmaps = ArrayList<Bitmap>()

        /**
         * Cleared together with bitmaps before each book split.
         */
        @JvmField
        var bookItems = ArrayList<Bitmap>()

        /**
         * Slot 0 holds the first ID side and slot 1 the second. Its size drives many branches: 0
         * means no ID work is in progress, and 2 means both sides are held, so crop edits go to
         * slot 1.
         */
        @JvmField
        var idCardSides = ArrayList<Bitmap>()

        fun getBookPagesList(): ArrayList<Bitmap> {
            return bitmaps
        }

        /**
         * Maps the EXIF orientation tag to degrees: ROTATE_90 to 90, ROTATE_180 to 180, ROTATE_270
         * to 270. NORMAL, a missing tag and the mirrored or transposed values all give 0, and so
         * does any exception, such as a null path making the File constructor throw.
         */
        fun readExifRotation(path: String?): Int {
            try {
                val file = File(path)
                val absolutePath = file.absolutePath
                val orientation = ExifInterface(absolutePath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                )
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180
                }
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90
                }
                if (orientation != ExifInterface.ORIENTATION_ROTATE_270) return 0
                return 270
            } catch (ex: Exception) {
                ex.printStackTrace()
                return 0
            }
        }

        /**
         * Returns a new bitmap with filtering on and leaves the source as it is. At 90 or -90
         * degrees the width and height swap, so 400x1200 becomes 1200x400.
         */
        fun rotateBitmap(originalBitmap: Bitmap, angle: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(angle)
            return Bitmap.createBitmap(
                originalBitmap,
                0,
                0,
                originalBitmap.width,
                originalBitmap.height,
                matrix,
                true
            )
        }
    }

    /**
     * These setters replace the tab views that bindViews looked up.
     */
    fun setTabViewDoc(view: View?) {
        docTabView = view
    }

    fun setTabViewIdCard(view: View?) {
        idCardTabView = view
    }

    fun setTabViewPhoto(view: View?) {
        photoTabView = view
    }

    fun setTabViewBook(view: View?) {
        bookTabView = view
    }

    /**
     * The page URIs are decoded into DateUtils.multipleBitmaps, which is cleared first. Only the first
     * URI is passed on, and the Book branch of handlePickedImage reads bookBitmaps rather than
     * that URI. pages must hold at least one entry, or get(0) throws.
     */
    private fun handleBookPageResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val scanningResult =
                GmsDocumentScanningResult.fromActivityResultIntent(result.data)

            // The list is cleared first so that a second scan replaces the pages of the first
            // rather than adding to them.
            DateUtils.multipleBitmaps?.clear()
            for (page in scanningResult!!.pages!!) {
                val imageUri = page.imageUri
                Log.e("DocumentScanningResult", "SingleDocLauncher " + imageUri)
                // Decoding runs on the main thread, one full-size bitmap per page, up to the
                // 10-page limit set in startBookScan.
                val bitmap =
                    MediaStore.Images.Media.getBitmap(
                        this@ActClickNewDocument222.getContentResolver(),
                        imageUri
                    )

                DateUtils.multipleBitmaps?.add(bitmap)
            }
            val uri = scanningResult.pages?.get(0)?.imageUri
            handlePickedImage(uri)

        } else {
            Log.e("DocumentScanningResult", "RESULT_CANCEL")
        }
    }

    private fun handleSingleDocResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val scanningResult =
                GmsDocumentScanningResult.fromActivityResultIntent(result.data)

            // Pages are only logged here; only the first page's uri reaches handlePickedImage, and
            // with startIdScan's limit of 1 that is the whole result.
            for (page in scanningResult!!.pages!!) {
                val imageUri = page.imageUri
                Log.e("DocumentScanningResult", "SingleDocLauncher " + imageUri)

            }
            val uri = scanningResult.pages?.get(0)?.imageUri
            handlePickedImage(uri)

        } else {
            Log.e("DocumentScanningResult", "RESULT_CANCEL")
        }
    }

    private fun handleDocumentScanResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val scanningResult =
                GmsDocumentScanningResult.fromActivityResultIntent(result.data)
            // Exactly one page switches to the single-ID path. Otherwise each page is handed over
            // in order, so with scanSide "Double" the first fills slot 0 and the second slot 1. An
            // empty page list takes the loop branch and does nothing.
            if (scanningResult!!.pages?.size!! == 1) {
                DateUtils.scanSide = "Single"

                handlePickedImage(scanningResult.pages?.get(0)?.imageUri)

            } else {
                for (page in scanningResult.pages!!) {
                    val imageUri = page.imageUri
                    Log.e("DocumentScanningResult", "DoubleDocLauncher " + imageUri)
                    handlePickedImage(imageUri)

                }
            }
        } else {
            Log.e("DocumentScanningResult", "RESULT_CANCEL")
        }
    }

    private fun handleRotatedScanResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val scanningResult =
                GmsDocumentScanningResult.fromActivityResultIntent(result.data)

            DateUtils.multipleBitmaps?.clear()
            for (page in scanningResult!!.pages!!) {
                val imageUri = page.imageUri
                Log.e("DocumentScanningResult", "SingleDocLauncher " + imageUri)
                val bitmap =
                    MediaStore.Images.Media.getBitmap(
                        this@ActClickNewDocument222.getContentResolver(),
                        imageUri
                    )

                // Each page is turned by +90 degrees before it is stored. That way the Book branch
                // of handlePickedImage, which cuts into upper and lower halves, separates what
                // were the page's left and right sides.
                DateUtils.multipleBitmaps?.add(rotateBitmap(bitmap!!, 90F))

            }
            val uri = scanningResult.pages?.get(0)?.imageUri
            handlePickedImage(uri)

        } else {
            Log.e("DocumentScanningResult", "RESULT_CANCEL")
        }
    }

    /**
     * Same naming rule as startIdCardFlow; the filters screen opens in MULTIPLE mode from the ad
     * callback.
     */
    fun startMultiScan() {
        groupName =
            if (DateUtils.openMode == "Group")
                "Doc" + DateUtils.format("_ddMMHHmmss") else ActViewDocumentAlbum.currentGroup
        store.clickCount++
        store.showAd(true, this) {
            openMultipleFilters()
        }

    }

    /**
     * Passes the group name plus the INSERT and SCANER_MODE extras. The three filter-opening
     * methods differ only in the mode value (MULTIPLE, SINGLE, BOOK). This activity finishes right
     * after starting ActFilters, and then pendingAction is cleared.
     */
    private fun openMultipleFilters() {

        val intent = Intent(
            this, ActFilters::class.java
        )

        intent.putExtra(
            "current_group",
            groupName
        )

        intent.putExtra("INSERT", "INSERT")

        intent.putExtra("SCANER_MODE", "MULTIPLE")
        startActivity(intent)
        finish()
        DateUtils.pendingAction = ""

    }

    private fun openSingleFilters() {

        val intent = Intent(
            this, ActFilters::class.java
        )

        intent.putExtra(
            "current_group",
            groupName
        )

        intent.putExtra("INSERT", "INSERT")

        intent.putExtra("SCANER_MODE", "SINGLE")

        startActivity(intent)
        finish()
        DateUtils.pendingAction = ""

    }

    private fun openBookFilters() {

        val intent = Intent(
            this, ActFilters::class.java
        )

        intent.putExtra(
            "current_group",
            groupName
        )

        intent.putExtra("INSERT", "INSERT")

        intent.putExtra("SCANER_MODE", "BOOK")

        startActivity(intent)
        finish()
        DateUtils.pendingAction = ""

    }

    /** Launch the document scanner for a multi-page book; pages come back rotated. */
    private fun startRotatedBookScan() {

        // Full scanner UI with JPEG output, up to 10 pages and gallery import allowed. The task
        // resolves to an IntentSender that must go through the registered launcher so that the
        // result reaches handleRotatedScanResult.
        val options =
            GmsDocumentScannerOptions.Builder()
                .setGalleryImportAllowed(true)
                .setPageLimit(10)
                .setResultFormats(RESULT_FORMAT_JPEG)
                .setScannerMode(SCANNER_MODE_FULL)
                .setGalleryImportAllowed(true)
                .build()

        val scanner = GmsDocumentScanning.getClient(options)
        val task = scanner.getStartScanIntent(this@ActClickNewDocument222)

        task
            .addOnSuccessListener { intentSender: IntentSender? ->
                rotatedScanLauncher.launch(
                    IntentSenderRequest.Builder(intentSender!!).build()
                )
                // Applies the slide_up animation to the scanner's entrance. If the task fails, a
                // toast is the only effect and no mode state changes.
                overridePendingTransition(R.anim.slide_up, R.anim.slide_up)
            }
            .addOnFailureListener { e: Exception -> Toast.makeText(this, "error!!", Toast.LENGTH_SHORT).show() }
    }

    private fun startBookScan() {

        // Same options as startRotatedBookScan, but the result goes to handleBookPageResult, which
        // stores the pages without turning them.
        val options =
            GmsDocumentScannerOptions.Builder()
                .setGalleryImportAllowed(true)
                .setPageLimit(10)
                .setResultFormats(RESULT_FORMAT_JPEG)
                .setScannerMode(SCANNER_MODE_FULL)
                .setGalleryImportAllowed(true)
                .build()

        val scanner = GmsDocumentScanning.getClient(options)
        val task = scanner.getStartScanIntent(this@ActClickNewDocument222)

        task
            .addOnSuccessListener { intent: IntentSender? ->
                bookScanLauncher.launch(
                    IntentSenderRequest.Builder(intent!!).build()
                )
                overridePendingTransition(R.anim.slide_up, R.anim.slide_up)
            }
            .addOnFailureListener { e: Exception -> Toast.makeText(this, "error!!", Toast.LENGTH_SHORT).show() }
    }

    private fun startDoubleScan() {

        // The page limit of 2 matches the two sides of a card. setGalleryImportAllowed is called
        // twice and the builder keeps the last value, true.
        val options =
            GmsDocumentScannerOptions.Builder()
                .setGalleryImportAllowed(false)
                .setPageLimit(2)
                .setResultFormats(RESULT_FORMAT_JPEG)
                .setScannerMode(SCANNER_MODE_FULL)
                .setGalleryImportAllowed(true)
                .build()

        val scanner = GmsDocumentScanning.getClient(options)
        val task = scanner.getStartScanIntent(this@ActClickNewDocument222)

        task
            .addOnSuccessListener { intentSender: IntentSender? ->
                doubleDocLauncher.launch(
                    IntentSenderRequest.Builder(intentSender!!).build()
                )
                overridePendingTransition(R.anim.slide_up, R.anim.slide_up)
            }
            .addOnFailureListener { e: Exception -> Toast.makeText(this, "error!!", Toast.LENGTH_SHORT).show() }
    }

    /** Launch the document scanner for a single page. */
    private fun startIdScan() {

        // One page only, so taking the first page in handleSingleDocResult covers the whole
        // result.
        val options =
            GmsDocumentScannerOptions.Builder()
                .setGalleryImportAllowed(true)
                .setPageLimit(1)
                .setResultFormats(RESULT_FORMAT_JPEG)
                .setScannerMode(SCANNER_MODE_FULL)
                .setGalleryImportAllowed(true)
                .build()

        val scanner = GmsDocumentScanning.getClient(options)
        val task = scanner.getStartScanIntent(this@ActClickNewDocument222)

        task
            .addOnSuccessListener { intent: IntentSender? ->
                singleDocLauncher.launch(
                    IntentSenderRequest.Builder(intent!!).build()
                )
                overridePendingTransition(R.anim.slide_up, R.anim.slide_up)
            }
            .addOnFailureListener { e: Exception -> Toast.makeText(this, "error!!", Toast.LENGTH_SHORT).show() }
    }

    private fun bindViews() {

        // Each view is cast by id, so a missing or differently typed view in the layout throws
        // here. This must run before setupCamera and onResume, which dereference cameraView,
        // flashButton and the tabs with !!.
        cameraLayout = findViewById<View>(R.id.capture_layout) as LinearLayout
        backButton = findViewById<View>(R.id.btn_back) as ImageView
        flashButton = findViewById<View>(R.id.flash_button) as ImageView
        sideTwoButton = findViewById<View>(R.id.double_side_button) as ImageView

        docTab = findViewById<View>(R.id.doc_btn) as TextView
        bookTab = findViewById<View>(R.id.book_btn) as TextView
        ocrTab = findViewById<View>(R.id.ocr_btn) as TextView
        idCardTab = findViewById<View>(R.id.id_btn) as TextView
        photoTab = findViewById<View>(R.id.photo_btn) as TextView

        docTabView = findViewById(R.id.doc_tab)
        bookTabView = findViewById(R.id.book_tab)
        idCardTabView = findViewById(R.id.id_tab)
        photoTabView = findViewById(R.id.photo_tab)

        cameraView = findViewById<View>(R.id.camera_view) as CameraView
        // CameraView is bound to this activity's lifecycle; onResume and onPause also open and
        // close it directly.
        cameraView!!.setLifecycleOwner(this)
        cameraView!!.setPlaySounds(false)

        captureButton = findViewById<View>(R.id.capture_button) as ImageView
        modeButton = findViewById<View>(R.id.mode_button) as ImageView
        captureModeButton = findViewById<View>(R.id.capture_mode_button) as ImageView
        cameraSwitchButton = findViewById<View>(R.id.camera_switch_button) as ImageView

        resultLayout = findViewById<View>(R.id.result_layout) as LinearLayout
        galleryButton = findViewById<View>(R.id.gallery_button) as ImageView
        rotateButton = findViewById<View>(R.id.rotate_button) as ImageView
        cropView = findViewById<View>(R.id.capture) as CropImageView
        toolLayout = findViewById<View>(R.id.tool_layout) as LinearLayout
        nextLayout = findViewById<View>(R.id.layout_next) as LinearLayout

        cancelButton = findViewById<View>(R.id.cancel_button) as TextView
        resetText = findViewById<View>(R.id.reset_button) as TextView
        tipLayout = findViewById<View>(R.id.layout_tip) as LinearLayout
        confirmButton = findViewById<View>(R.id.confirm_button) as ImageView
        doneButton = findViewById<View>(R.id.done_button) as ImageView

        photoView = findViewById<View>(R.id.photo_view) as PhotoView
        progressBar = findViewById<View>(R.id.progress) as ProgressBar
    }

    /** Get the selected gallery image. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 100 matches the gallery chooser started by the capture_button branch;
        // cancelled picks and other request codes are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {

            val uri = data.data

            // Glide decodes the picked image and delivers it in onResourceReady on the main
            // thread.
            Glide.with(applicationContext)
                .asBitmap()
                .load(uri)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The previous currentBitmap is recycled before being replaced, so no
                        // other screen may still be drawing it at this point.
                        if (DateUtils.currentBitmap != null) {
                            DateUtils.currentBitmap!!.recycle()
                            System.gc()
                        }
                        DateUtils.currentBitmap = bitmap

                        // Document and Photo both go to ActCropDocument and OCR to ActTextExtract.
                        // In ID Card or Book mode the bitmap is stored but nothing navigates.
                        if (DateUtils.scanMode == "Document") {

                            store.clickCount++
                            store.showAd(true, this@ActClickNewDocument222) {
                                startActivity(
                                    Intent(this@ActClickNewDocument222, ActCropDocument::class.java)
                                )
                                finish()
                            }
                        } else if (DateUtils.scanMode == "Photo") {
                            store.clickCount++
                            store.showAd(true, this@ActClickNewDocument222) {
                                startActivity(
                                    Intent(this@ActClickNewDocument222, ActCropDocument::class.java)
                                )
                                finish()
                            }
                        } else if (DateUtils.scanMode == "OCR") {
                            store.clickCount++
                            store.showAd(true, this@ActClickNewDocument222) {

                                val intent = Intent(
                                    this@ActClickNewDocument222,
                                    ActTextExtract::class.java
                                )

                                intent.putExtra(
                                    "group_name",
                                    getString(R.string.txt_extracted_text)
                                )

                                startActivity(intent)
                                finish()
                            }
                        }
                    }
                })

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with onResume, so the flag stays true from each resume until the activity is
        // destroyed, not just until it pauses.
        AppState.isCaptureActive = false
    }

    override fun onResume() {
        super.onResume()
        AppState.isCaptureActive = true

        // The camera opens only when the permission is granted. After an earlier denial for which
        // the platform wants a rationale, the rationale dialog comes first; otherwise the system
        // prompt appears directly. Both paths use request code 1, and because the system prompt
        // pauses this activity, the check runs again on the next onResume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            cameraView!!.open()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.CAMERA
            )
        ) {
            PermissionRationaleDialog.newInstance(
                R.string.msg_camera_rationale,
                arrayOf<String>(Manifest.permission.CAMERA),
                1,
                R.string.msg_camera_permission_denied
            )
                .show(supportFragmentManager, dialogTag)
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.CAMERA),
                1
            )
        }
    }

    /** Close the camera shortly after the activity pauses. */
    override fun onPause() {
        // The close is posted 200 ms later on the main looper, so the preview stays open briefly
        // after pausing, and cameraView must still be set when it fires.
        Handler().postDelayed({ cameraView!!.close() }, 200)
        super.onPause()
    }

    private fun highlightOption(layout: LinearLayout) {
        layout.setBackgroundResource(R.drawable.curve_white)
    }

    private fun resetOptionBackgrounds(
        front: LinearLayout,
        back: LinearLayout,
        front2: LinearLayout,
        back2: LinearLayout,
        front3: LinearLayout,
        back3: LinearLayout
    ) {
        val defaultBg = R.drawable.curve_black
        front.setBackgroundResource(defaultBg)
        back.setBackgroundResource(defaultBg)
        front2.setBackgroundResource(defaultBg)
        back2.setBackgroundResource(defaultBg)
        front3.setBackgroundResource(defaultBg)
        back3.setBackgroundResource(defaultBg)
    }

    /**
     * Its arguments come only from newInstance; onCreateDialog reads them with !!, so creating it
     * any other way throws.
     */
    class PermissionRationaleDialog : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments
            val builder = AlertDialog.Builder(activity!!)
            // OK requests the stored permissions. Cancel shows the not-granted message as a toast
            // and requests nothing.
            val dialog = builder.setMessage(args!!.getInt(messageKey))
                .setPositiveButton(android.R.string.ok, DialogClickListener(args, this))
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    Toast.makeText(activity, args.getInt(notGrantedKey), Toast.LENGTH_SHORT)
                        .show()
                }
                .create()

            return dialog
        }

        class DialogClickListener(
            private val bundle: Bundle,
            private val dialog: PermissionRationaleDialog
        ) : DialogInterface.OnClickListener {
            /**
             * requestPermissions is called on the hosting activity, so the result goes there with
             * the request code stored in the arguments (1 when shown from onResume). A missing
             * permissions array throws IllegalArgumentException.
             */
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                val permissions = bundle.getStringArray(permissionsKey)
                if (permissions == null) {
                    throw IllegalArgumentException()
                } else {
                    ActivityCompat.requestPermissions(
                        this.dialog.activity!!,
                        permissions,
                        bundle.getInt(requestCodeKey)
                    )
                }
            }
        }

        companion object {
            private val messageKey =
                "message"
            private val notGrantedKey =
                "not_granted_message"
            private val permissionsKey =
                "permissions"
            private val requestCodeKey =
                "request_code"

            /**
             * Stores the two string resource ids, the permission array and the request code under
             * the keys above.
             */
            fun newInstance(
                rationale: Int,
                permissions: Array<String>,
                requestCode: Int,
                notGranted: Int
            ): PermissionRationaleDialog {
                val dialog = PermissionRationaleDialog()
                val args = Bundle()
                args.putInt(messageKey, rationale)
                args.putStringArray(permissionsKey, permissions)
                args.putInt(requestCodeKey, requestCode)
                args.putInt(notGrantedKey, notGranted)
                dialog.arguments = args
                return dialog
            }
        }
    }

    /**
     * The branches below step back through the ID stages: crop result back to camera, and filter
     * preview back to crop result. With sides held and no stage open it asks through
     * DateUtils.showExitDialog; otherwise it finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        // Check if the result layout is visible
        if (resultLayout!!.visibility == View.VISIBLE) {
            resultLayout!!.visibility = View.GONE
            tipLayout!!.visibility = View.GONE
            cameraLayout!!.visibility = View.VISIBLE

            // With two sides held only ActEditID remains, so the flash button gives way to the
            // side-two shortcut.
            if (idCardSides.size == 2) {
                flashButton!!.visibility = View.GONE
                sideTwoButton!!.visibility = View.VISIBLE
            }

        } else if (tipLayout!!.visibility == View.VISIBLE) {
            cameraLayout!!.visibility = View.GONE
            resultLayout!!.visibility = View.VISIBLE
            tipLayout!!.visibility = View.GONE

        } else if (idCardSides.size > 0) {
            DateUtils.showExitDialog(this)
        } else {
            finish()
        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> onBackPressed()

            // Returns from the crop result to the camera stage, with the same flash and side-two
            // swap as onBackPressed.
            R.id.gallery_button -> {
                resultLayout!!.visibility = View.GONE
                tipLayout!!.visibility = View.GONE
                cameraLayout!!.visibility = View.VISIBLE
                if (idCardSides.size == 2) {
                    flashButton!!.visibility = View.GONE
                    sideTwoButton!!.visibility = View.VISIBLE
                }
            }

            R.id.confirm_button -> {
                cameraLayout!!.visibility = View.GONE
                resultLayout!!.visibility = View.VISIBLE
                tipLayout!!.visibility = View.GONE
            }

            R.id.mode_button -> {
                // Outside Photo and OCR this re-applies the current mode through
                // showDiscardConfirm. That reopens the mode's option dialog when no ID sides are
                // held, or first asks to discard them.
                if (DateUtils.scanMode != "Photo" && DateUtils.scanMode != "OCR") {
                    showDiscardConfirm(DateUtils.scanMode)
                    Toast.makeText(this, "Please choose option to enable auto mode", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Please change scan mode", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.capture_mode_button -> {
                // Camera shots are taken only in Document, Photo and OCR, and not while two ID
                // sides are held; the spinner shown here is hidden in onPictureTaken. In other
                // modes the tap goes to showDiscardConfirm.
                if (DateUtils.scanMode == "Document" || DateUtils.scanMode == "Photo" || DateUtils.scanMode == "OCR") {
                    if (idCardSides.size == 2) {
                        Toast.makeText(this, "You selected two side ID card, Please complete the process.", Toast.LENGTH_SHORT).show()
                    } else if (cameraView != null) {
                        progressBar!!.visibility = View.VISIBLE
                        cameraView!!.takePicture()
                    }
                } else {
                    showDiscardConfirm(DateUtils.scanMode)
                }
            }

            // Crops the crop view's selection into idCardBitmap when canRightCrop returns true.
            // With two sides held, the crop replaces slot 1 and ActEditID opens; otherwise it
            // replaces slot 0, which removeAt(0) needs to exist, and the camera stage returns.
            R.id.reset_button -> if (idCardSides.size == 2) {
                if (cropView!!.canRightCrop()) {
                    DateUtils.idCardBitmap = cropView!!.crop()

                    idCardSides.removeAt(1)
                    idCardSides.add(1, DateUtils.idCardBitmap!!)
                    Log.e(
                        logTag,
                        "onPictureTaken: " + idCardSides.size
                    )

                    store.clickCount++
                    store.showAd(true, this@ActClickNewDocument222) {
                        startActivity(Intent(this@ActClickNewDocument222, ActEditID::class.java))
                        finish()
                    }
                }
            } else {
                if (cropView!!.canRightCrop()) {
                    DateUtils.idCardBitmap = cropView!!.crop()

                    idCardSides.removeAt(0)
                    idCardSides.add(0, DateUtils.idCardBitmap!!)
                    Log.e(
                        logTag,
                        "onPictureTaken: " + idCardSides.size
                    )

                    // Back to the camera stage so the second side can be taken or picked.
                    cameraLayout!!.visibility = View.VISIBLE
                    resultLayout!!.visibility = View.GONE
                    tipLayout!!.visibility = View.GONE
                }
            }

            R.id.rotate_button -> cropView!!.setFullImgCrop()

            // Opens ActEditID without finishing, so back returns to this screen with both sides
            // still in idCardSides.
            R.id.double_side_button -> {
                store.clickCount++
                store.showAd(true, this) {
                    startActivity(Intent(this@ActClickNewDocument222, ActEditID::class.java))
                }
            }

            R.id.done_button -> {
                // Uses the chip result if one was applied, else the uncropped originalBitmap from
                // layout_next. With two sides held, slot 1 is replaced and ActEditID opens;
                // otherwise slot 0 is replaced and the camera stage returns for the next side.
                DateUtils.idCardBitmap = croppedBitmap
                if (DateUtils.idCardBitmap == null) {
                    DateUtils.idCardBitmap = originalBitmap
                }

                if (idCardSides.size == 2) {
                    idCardSides.removeAt(
                        1
                    )
                    idCardSides.add(
                        1, DateUtils.idCardBitmap!!
                    )
                    Log.e(
                        logTag,
                        "onPictureTaken: " + idCardSides.size
                    )

                    store.clickCount++
                    store.showAd(true, this@ActClickNewDocument222) {
                        val intent = Intent(
                            this@ActClickNewDocument222,
                            ActEditID::class.java
                        )

                        startActivity(intent)
                        finish()
                    }

                } else {
                    idCardSides.removeAt(0)

                    idCardSides.add(
                        0,
                        DateUtils.idCardBitmap!!
                    )

                    Log.e(
                        logTag,
                        "onPictureTaken: " + idCardSides.size
                    )
                    cameraLayout!!.visibility = View.VISIBLE
                    resultLayout!!.visibility = View.GONE
                    tipLayout!!.visibility = View.GONE
                }
            }

            R.id.flash_button -> {
                if (DateUtils.scanMode == "Document" || DateUtils.scanMode == "Photo" || DateUtils.scanMode == "OCR") {
                    if (cameraView != null) {
                        // Cycles through 0, 1, 2 over the parallel arrays. From index 2 (on),
                        // (2+1)%3 is 0, which gives the auto icon and Flash.AUTO.
                        flashIndex = (flashIndex + 1) % flashModes.size
                        flashButton!!.setImageResource(flashIcons[flashIndex])

                        when (flashModes[flashIndex]) {
                            0 -> cameraView!!.setFlash(Flash.OFF)
                            1 -> cameraView!!.setFlash(Flash.ON)

                            else -> {
                                cameraView!!.setFlash(Flash.AUTO)
                            }
                        }
                    }
                } else {
                    showDiscardConfirm(DateUtils.scanMode) // Show alert for unsupported mode

                }
            }

            R.id.capture_button -> {
                if (DateUtils.scanMode == "Document" || DateUtils.scanMode == "Photo" || DateUtils.scanMode == "OCR") {

                    // Opens the system picker for any image type with request code 100, which
                    // onActivityResult handles. Nothing happens while any ID side is held.
                    if (idCardSides.size <= 0) {
                        val intent = Intent()
                        intent.type = "image/*"
                        intent.action = Intent.ACTION_GET_CONTENT

                        // pass the constant to compare it
                        // with the returned requestCode
                        startActivityForResult(
                            Intent.createChooser(intent, "Select Picture"),
                            100
                        )
                    }

                } else {
                    showDiscardConfirm(DateUtils.scanMode)

                }
            }

            R.id.cancel_button -> {
                // Dropping the second side keeps slot 0 and leaves idCardFirstCaptured true, so
                // the next image fills slot 1 again. Otherwise the list is cleared and the flow
                // restarts at slot 0.
                if (idCardSides.size == 2) {

                    idCardSides.removeAt(1)
                    Log.e(
                        logTag,
                        "onPictureTaken: " + idCardSides.size
                    )
                    idCardFirstCaptured =
                        true

                } else {
                    idCardSides.clear()
                    Log.e(
                        logTag,
                        "onPictureTaken: " + idCardSides.size
                    )
                    idCardFirstCaptured =
                        false

                }

                cameraLayout!!.visibility = View.VISIBLE
                resultLayout!!.visibility = View.GONE
                tipLayout!!.visibility = View.GONE
            }

            R.id.camera_switch_button -> {
                if (cameraView != null) {
                    // Back switches to front; any other facing switches to back.
                    val facing = cameraView!!.facing
                    if (facing == Facing.BACK) {
                        cameraView!!.facing = Facing.FRONT
                    } else {
                        cameraView!!.facing = Facing.BACK
                    }
                }
            }

            R.id.layout_next -> {
                // Moves from the crop stage to the filter preview. The crop becomes both
                // idCardBitmap and originalBitmap, and the chips are reset so that Original shows
                // as selected.
                if (cropView!!.canRightCrop()) {
                    DateUtils.idCardBitmap = cropView!!.crop()
                    cameraLayout!!.visibility = View.GONE
                    resultLayout!!.visibility = View.GONE
                    tipLayout!!.visibility = View.VISIBLE
                    originalBitmap = DateUtils.idCardBitmap
                    photoView!!.setImageBitmap(originalBitmap)

                    // binding is set in onCreate, so the !! after ?. holds once the activity
                    // exists. The four text chips and the four icon and label pairs are always
                    // restyled together.
                    binding?.originalText!!.setBackgroundResource(R.drawable.bg_filter_selected)
                    binding?.originalText!!.setTextColor(resources.getColor(R.color.white))
                    binding?.photoPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                    binding?.photoPageText!!.setTextColor(resources.getColor(R.color.black))
                    binding?.ocrPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                    binding?.ocrPageText!!.setTextColor(resources.getColor(R.color.black))
                    binding?.cameraPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                    binding?.cameraPageText!!.setTextColor(resources.getColor(R.color.black))
                    binding?.originalIcon?.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.selected_tint))
                    binding?.originalLabel?.setTextColor(resources.getColor(R.color.white))
                    binding?.photoPageIcon?.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.white))
                    binding?.photoPageLabel?.setTextColor(resources.getColor(R.color.button_color_color))
                    binding?.ocrPageIcon?.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.white))
                    binding?.ocrPageLabel?.setTextColor(resources.getColor(R.color.button_color_color))
                    binding?.cameraPageIcon?.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.white))
                    binding?.cameraPageLabel?.setTextColor(resources.getColor(R.color.button_color_color))
                }

            }

            R.id.photo_page -> {
                // The background step only assigns the reference, so croppedBitmap ends up as the
                // same object as originalBitmap. The chip restyling below runs at once on the main
                // thread, independent of when the posted display runs.
                AsyncTask.execute {
                    try {
                        croppedBitmap = originalBitmap
                    } catch (e: OutOfMemoryError) {
                        runOnUiThread(OutOfMemoryCopyTask(this@ActClickNewDocument222, e))
                    }
                    // Posted after any OutOfMemoryCopyTask from the catch, and main-thread
                    // runnables run in the order they were posted, so the fallback is applied
                    // before this shows croppedBitmap.
                    runOnUiThread(ShowCroppedImageTask(this@ActClickNewDocument222))
                }
                binding?.originalText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.originalText!!.setTextColor(resources.getColor(R.color.black))
                binding?.photoPageText!!.setBackgroundResource(R.drawable.bg_filter_selected)
                binding?.photoPageText!!.setTextColor(resources.getColor(R.color.white))
                binding?.ocrPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.ocrPageText!!.setTextColor(resources.getColor(R.color.black))
                binding?.cameraPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.cameraPageText!!.setTextColor(resources.getColor(R.color.black))
                binding?.originalIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.originalLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
                binding?.photoPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.selected_tint))
                binding?.photoPageLabel!!.setTextColor(resources.getColor(R.color.white))
                binding?.ocrPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.ocrPageLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
                binding?.cameraPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.cameraPageLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
            }

            // Same background copy as photo_page; only the highlighted chip differs.
            R.id.camera_page -> {
                AsyncTask.execute {
                    try {
                        croppedBitmap = originalBitmap
                    } catch (e: OutOfMemoryError) {
                        runOnUiThread(OutOfMemoryCopyTask(this@ActClickNewDocument222, e))
                    }
                    runOnUiThread(ShowCroppedImageTask(this@ActClickNewDocument222))
                }
                binding?.originalText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.originalText!!.setTextColor(resources.getColor(R.color.black))
                binding?.photoPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.photoPageText!!.setTextColor(resources.getColor(R.color.black))
                binding?.ocrPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.ocrPageText!!.setTextColor(resources.getColor(R.color.black))
                binding?.cameraPageText!!.setBackgroundResource(R.drawable.bg_filter_selected)
                binding?.cameraPageText!!.setTextColor(resources.getColor(R.color.white))
                binding?.originalIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.originalLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
                binding?.photoPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.photoPageLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
                binding?.ocrPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.ocrPageLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
                binding?.cameraPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.selected_tint))
                binding?.cameraPageLabel!!.setTextColor(resources.getColor(R.color.white))
            }

            // Runs wholly on the main thread: croppedBitmap is reset to originalBitmap and shown
            // at once, with no posted task.
            R.id.original -> {
                try {
                    croppedBitmap = originalBitmap
                    photoView!!.setImageBitmap(originalBitmap)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }
                binding?.originalText!!.setBackgroundResource(R.drawable.bg_filter_selected)
                binding?.originalText!!.setTextColor(resources.getColor(R.color.white))
                binding?.photoPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.photoPageText!!.setTextColor(resources.getColor(R.color.black))
                binding?.ocrPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.ocrPageText!!.setTextColor(resources.getColor(R.color.black))
                binding?.cameraPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.cameraPageText!!.setTextColor(resources.getColor(R.color.black))
                binding?.originalIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.selected_tint))
                binding?.originalLabel!!.setTextColor(resources.getColor(R.color.white))
                binding?.photoPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.photoPageLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
                binding?.ocrPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.ocrPageLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
                binding?.cameraPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.cameraPageLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
            }

            // Same background copy as photo_page, with the OCR chip highlighted.
            R.id.ocr_page -> {
                AsyncTask.execute {
                    try {
                        croppedBitmap = originalBitmap
                    } catch (e: OutOfMemoryError) {
                        runOnUiThread(OutOfMemoryCopyTask(this@ActClickNewDocument222, e))
                    }
                    runOnUiThread(ShowCroppedImageTask(this@ActClickNewDocument222))
                }
                binding?.originalText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.originalText!!.setTextColor(resources.getColor(R.color.black))
                binding?.photoPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.photoPageText!!.setTextColor(resources.getColor(R.color.black))
                binding?.ocrPageText!!.setBackgroundResource(R.drawable.bg_filter_selected)
                binding?.ocrPageText!!.setTextColor(resources.getColor(R.color.white))
                binding?.cameraPageText!!.setBackgroundResource(R.drawable.bg_filter_unselected)
                binding?.cameraPageText!!.setTextColor(resources.getColor(R.color.black))
                binding?.originalIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.originalLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
                binding?.photoPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.photoPageLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
                binding?.ocrPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.selected_tint))
                binding?.ocrPageLabel!!.setTextColor(resources.getColor(R.color.white))
                binding?.cameraPageIcon!!.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                binding?.cameraPageLabel!!.setTextColor(resources.getColor(R.color.button_color_color))
            }

            R.id.tool_layout -> {
                // Turns the ID image 90 degrees into a new bitmap before recycling the old one;
                // createBitmap reads the source, so the recycle must come after it.
                var bitmap = DateUtils.idCardBitmap

                val matrix = Matrix()
                matrix.postRotate(90f)
                bitmap = Bitmap.createBitmap(
                    bitmap!!,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )

                DateUtils.idCardBitmap!!.recycle()
                System.gc()

                DateUtils.idCardBitmap = bitmap

                // The crop view gets the new bitmap and its selection is reset to cover the full
                // image.
                cropView!!.setImageToCrop(DateUtils.idCardBitmap)
                cropView!!.setFullImgCrop()
            }

            // Tab buttons vibrate and then pass their mode name to showDiscardConfirm, so held ID
            // sides must be confirmed away before the switch.
            R.id.ocr_btn -> {
                vibrate()
                showDiscardConfirm("OCR")
            }

            // Reopening the dialog hides this prompt again.
            R.id.option_book -> showBookOptionsDialog()

            R.id.option_card -> showSourceDialog()

            // Starts the 10-page scanner directly, without the side-choice dialog.
            R.id.option_doc -> startBookScan()

            R.id.book_btn -> {
                vibrate()
                showDiscardConfirm("Book")
            }

            R.id.doc_btn -> {
                vibrate()
                showDiscardConfirm("Document")
            }

            R.id.id_btn -> {
                vibrate()
                showDiscardConfirm("ID Card")
            }

            R.id.photo_btn -> {
                vibrate()
                showDiscardConfirm("Photo")
            }
        }
    }

    /** Set up everything when the Activity appears on screen. */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: the binding must be set as content before bindViews looks views up, and
        // bindViews must run before setupCamera uses cameraView and the tabs.
        super.onCreate(savedInstanceState)
        makeStatusBarTransparent()

        binding = DocumentCaptureBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        helper = ActivityHelper(this)

        bindViews()
        setupCamera()
    }

    /**
     * Posted to the main thread after an OutOfMemoryError during a chip's copy. It falls back to
     * the uncropped bitmap and shows it.
     */
    class OutOfMemoryCopyTask(private val captureDocumentActivity: ActClickNewDocument222, private val outOfMemory: OutOfMemoryError) : Runnable {
        override fun run() {
            outOfMemory.printStackTrace()
            captureDocumentActivity.croppedBitmap = captureDocumentActivity.originalBitmap
            captureDocumentActivity.photoView!!.setImageBitmap(captureDocumentActivity.originalBitmap)
        }
    }

    /**
     * Runs on the main thread after a chip's background copy and shows whatever croppedBitmap
     * holds by then.
     */
    class ShowCroppedImageTask(private val captureDocumentActivity: ActClickNewDocument222) : Runnable {
        override fun run() {
            captureDocumentActivity.photoView!!.setImageBitmap(captureDocumentActivity.croppedBitmap)
        }
    }

}
