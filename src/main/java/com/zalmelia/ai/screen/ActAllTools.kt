/*
 * Presents a grid of document tools and sends most taps through a storage-permission check, then
 * an ad, then another screen or a system picker. With permissions granted, a tap calls an open
 * method at once; otherwise it requests permissions under a per-button code, and
 * onRequestPermissionsResult maps that code back to the same method. Picker and camera results
 * return to onActivityResult, which hands decoded images to a crop or arrange screen through
 * shared holders, or turns chosen PDFs into page bitmaps and exports them as a new PDF. After
 * export, a timed progress panel runs before its save button opens the written file.
 */
package com.zalmelia.ai.screen

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.FileProvider
import ads.AdController
import ads.AppState
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.PdfFile
import com.zalmelia.ai.data_models.PdfThumbnail
import com.zalmelia.ai.screen.tools.ArrangePhotosActivity
import databinding.ActAllToolsBinding
import files.openFile
import app.dialogs.DateUtils
import app.dialogs.AppPrefs
import utils.BitmapUtils
import java.io.File
import java.io.IOException

/**
 * Keeps the view binding and the camera output path per instance, while request codes and the two
 * selection lists live in the companion and are shared.
 */
class ActAllTools : ActBase() {
    /**
     * Null until onCreate inflates it; bindClickListeners and showCompressProgress dereference it
     * with !!, so they must only run after that.
     */
    private var binding: ActAllToolsBinding? = null
    /**
     * Absolute path of the file the camera app is told to write into; set by
     * createCameraImageFile, saved across recreation, and read back when captureRequest returns.
     */
    private var capturedImagePath: String? = null
    /**
     * Shared by every postProgressUpdate call; each progress run starts it again from 0.
     */
    private var progressValue = 0

    /**
     * The first group are sent with permission requests and matched in onRequestPermissionsResult;
     * the second group are activity request codes matched in onActivityResult, or ACTION extras
     * for ActImportFiles. The values each handler compares are all different, so at most one of
     * its local branches matches a given result.
     */
    companion object {
        val importFilesRequest = 1011
        val importImagesRequest = 2022
        private val pickPicturesPermissionRequest = 3033
        private val scanPermissionRequest = 4044
        private val importPhotosPermissionRequest = 5055
        private val pickPdfPermissionRequest = 6066
        val importScanPermissionRequest = 7077
        val importPlainPermissionRequest = 8088
        private val signPermissionRequest = 9099


        /**
         * Passed as the ACTION extra: importFilesAction by openImportWithAction, importMultiAction
         * by openImportImages, importPhotosAction by openImportFiles and importScanAction by
         * openImportScan.
         */
        val importFilesAction = 1100
        val importMultiAction = 2200
        val pickPicturesRequest = 3300
        private val pickImageRequest = 44004
        private val captureRequest = 4400
        val importPhotosAction = 5500
        private val pickPdfRequest = 6600
        val importScanAction = 7700
        private val reservedRequestL = 8800
        private val reservedRequestM = 9900
        /**
         * Held in the companion so they outlive any one instance and are reachable as
         * ActAllTools.selectedPdfs and ActAllTools.thumbnails; the picture and PDF result branches
         * clear them before refilling.
         */
        val selectedPdfs = ArrayList<PdfFile>()
        val thumbnails = ArrayList<PdfThumbnail>()
    }

    /**
     * Slides up the result panel with save and close disabled, shows the written path and starts a
     * progress run from 0; only when the run reaches 100 are the buttons enabled and given
     * handlers. The sourceUri argument is the file path from the export callback, turned into a
     * Uri by ActBase.getFileUri only when save is tapped.
     */
    private fun showCompressProgress(
        label: String,
        sourceUri: String,
        outputBytes: Long
    ) {
        slideUpAnimation(binding?.slideUpPanel)
        binding?.saveButton?.isEnabled = false
        binding?.closeButton?.isEnabled = false
        binding?.fileNameText?.text = sourceUri
        binding?.progressBar!!.max = 100
        binding?.progressBar!!.progress = 0
        // Reset before starting, since a finished run leaves the field at 110 and a run starting
        // from there would call perform on its first tick.
        progressValue = 0
        // Everything in perform runs on the main looper after eleven ticks, about 3.3 s after this
        // call.
        postProgressUpdate(binding?.progressBar!!, object : ArrangePhotosActivity.PostAction {
            override fun perform() {
                binding?.saveButton?.also {
                    it.isEnabled = true
                    it.background = resources.getDrawable(R.drawable.ripple)
                    it.setTextColor(resources.getColor(R.color.mycolor))
                }
                binding?.closeButton?.isEnabled = true
                binding?.doneIcon?.visibility = View.VISIBLE
                Glide.with(this@ActAllTools).load(R.drawable.done).into(binding?.doneIcon!!)
                // Save counts a click, then from the ad callback calls openFile on the exported
                // file and finishes this activity.
                binding?.saveButton?.setOnClickListener {
                    store.clickCount++
                    store.showAd(true, this@ActAllTools) {
                        openFile(
                            ActBase.getFileUri(
                                sourceUri,
                                this@ActAllTools
                            ), this@ActAllTools
                        )
                        finish()
                    }
                }
                binding?.closeButton?.setOnClickListener {
                    finish()
                }
            }
        })
    }

    /**
     * Like the other open methods, bumps store.clickCount and starts the target only from showAd's
     * callback, never directly; reached from noOpButton or after signPermissionRequest is granted.
     */
    private fun openSignScreen() {
        store.clickCount++
        store.showAd(true, this) {
            startActivity(Intent(this@ActAllTools, ActCsSign::class.java))
        }
    }

    /**
     * Document picker limited to PDFs; no multiple-selection extra is set, yet the pickPdfRequest
     * branch also reads clipData in case several come back.
     */
    private fun openPdfPicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/pdf"
        startActivityForResult(Intent.createChooser(intent, "Select PDF"), pickPdfRequest)
    }

    /**
     * Starts ActImportFiles with importPhotosAction; reached from importPhotosButton or after
     * importPhotosPermissionRequest is granted.
     */
    private fun openImportFiles() {
        store.clickCount++
        store.showAd(true, this) {
            startActivity(
                Intent(this@ActAllTools, ActImportFiles::class.java)
                    .putExtra("ACTION", importPhotosAction)
            )
        }
    }

    /**
     * Multiple selection is allowed, so the pickPicturesRequest branch reads clipData for several
     * images or data for a single one.
     */
    private fun openPicturePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        startActivityForResult(Intent.createChooser(intent, "Select Pictures"), pickPicturesRequest)
    }

    /**
     * The only ActImportFiles launch that sends no ACTION extra; reached from importPlainButton or
     * after importPlainPermissionRequest.
     */
    private fun openImportPlain() {
        store.clickCount++
        store.showAd(true, this) {
            startActivity(Intent(this@ActAllTools, ActImportFiles::class.java))
        }
    }

    /**
     * Sends importFilesAction; reached from importFilesButton or after importFilesRequest is
     * granted.
     */
    private fun openImportWithAction() {
        store.clickCount++
        store.showAd(true, this) {
            startActivity(
                Intent(this@ActAllTools, ActImportFiles::class.java)
                    .putExtra("ACTION", importFilesAction)
            )
        }
    }

    /**
     * Reached from qrGenerateButton, or after ActMain.importRequestCode is granted.
     */
    private fun openQrGenerate() {
        store.clickCount++
        store.showAd(true, this) {
            startActivity(
                Intent(this@ActAllTools, ActQRGenerate::class.java)
            )
        }
    }

    /**
     * Reached from qrReadButton, or after ActMain.qrRequestCode is granted.
     */
    private fun openQrRead() {
        store.clickCount++
        store.showAd(true, this) {
            startActivity(
                Intent(this@ActAllTools, ActQRRead::class.java)
            )
        }
    }

    /**
     * Sends importMultiAction; reached from importImagesButton or after importImagesRequest is
     * granted.
     */
    private fun openImportImages() {
        store.clickCount++
        store.showAd(true, this) {
            startActivity(
                Intent(this@ActAllTools, ActImportFiles::class.java)
                    .putExtra("ACTION", importMultiAction)
            )
        }
    }

    /**
     * Sends importScanAction; reached from importScanButton or after importScanPermissionRequest
     * is granted.
     */
    private fun openImportScan() {
        store.clickCount++
        store.showAd(true, this) {
            startActivity(
                Intent(this@ActAllTools, ActImportFiles::class.java)
                    .putExtra("ACTION", importScanAction)
            )
        }
    }

    private fun passBitmap(source: Bitmap): Bitmap {
        var out = source
        return out
    }

    /**
     * Creates an empty file with the fixed name from R.string.cam_image_file under the app's
     * external files directory, deleting any earlier one first, so each capture overwrites the
     * last. Its absolute path goes into capturedImagePath for the capture result to decode.
     */
    private fun createCameraImageFile(): File? {
        var photoFile: File? = null
        val sdCard: File =
            File(getExternalFilesDir(null), "Android/data/$packageName/CamPic/")
        // mkdirs creates the whole CamPic path when absent and leaves an existing one as it is.
        sdCard.mkdirs()
        try {
            photoFile = File(sdCard, getString(R.string.cam_image_file))
            if (photoFile.exists()) {
                photoFile.delete()
            }
            photoFile.createNewFile()
            capturedImagePath = photoFile.absolutePath
        } catch (io: IOException) {
            io.printStackTrace()
        }
        return photoFile
    }

    /**
     * Each permission-gated button pairs one open method with one request code, and
     * onRequestPermissionsResult repeats the same pairing, so retargeting a button means changing
     * both places. with(binding!!) resolves the button names on the binding, which is why this
     * runs after onCreate inflates it.
     */
    private fun bindClickListeners() = with(binding!!) {
        backButton.setOnClickListener { onBackPressed() }
        importFilesButton.setOnClickListener {
            if (AppPrefs.hasStoragePermissions(this@ActAllTools))
                openImportWithAction()
            else
                AppPrefs.requestStoragePermissions(this@ActAllTools, importFilesRequest)
        }
        importImagesButton.setOnClickListener {
            if (AppPrefs.hasStoragePermissions(this@ActAllTools))
                openImportImages()
            else
                AppPrefs.requestStoragePermissions(this@ActAllTools, importImagesRequest)
        }
        importScanButton.setOnClickListener {
            if (AppPrefs.hasStoragePermissions(this@ActAllTools))
                openImportScan()
            else
                AppPrefs.requestStoragePermissions(this@ActAllTools, importScanPermissionRequest)
        }
        pickPicturesButton.setOnClickListener {
            if (AppPrefs.hasStoragePermissions(this@ActAllTools))
                openPicturePicker()
            else
                AppPrefs.requestStoragePermissions(this@ActAllTools, pickPicturesPermissionRequest)
        }
        pickPdfButton.setOnClickListener {
            if (AppPrefs.hasStoragePermissions(this@ActAllTools))
                openPdfPicker()
            else
                AppPrefs.requestStoragePermissions(this@ActAllTools, pickPdfPermissionRequest)
        }
        // Opens the camera-or-gallery import sheet rather than the camera itself, under
        // scanPermissionRequest.
        cameraButton.setOnClickListener {
            if (AppPrefs.hasStoragePermissions(this@ActAllTools))
                showImportSheet()
            else
                AppPrefs.requestStoragePermissions(this@ActAllTools, scanPermissionRequest)
        }
        importPhotosButton.setOnClickListener {
            if (AppPrefs.hasStoragePermissions(this@ActAllTools))
                openImportFiles()
            else
                AppPrefs.requestStoragePermissions(this@ActAllTools, importPhotosPermissionRequest)
        }
        importPlainButton.setOnClickListener {
            if (AppPrefs.hasStoragePermissions(this@ActAllTools))
                openImportPlain()
            else
                AppPrefs.requestStoragePermissions(this@ActAllTools, importPlainPermissionRequest)
        }
        // The signature list opens without any permission check, only the click count and ad.
        signatureButton.setOnClickListener {
            store.clickCount++
            store.showAd(true, this@ActAllTools) {
                startActivity(Intent(this@ActAllTools, ActSignatureList::class.java))
            }
        }
        // Opens ActCsSign through openSignScreen, under signPermissionRequest.
        noOpButton.setOnClickListener {
            if (AppPrefs.hasStoragePermissions(this@ActAllTools))
                openSignScreen()
            else
                AppPrefs.requestStoragePermissions(this@ActAllTools, signPermissionRequest)
        }
        // The QR buttons use request codes from ActMain, so onRequestPermissionsResult compares
        // against those same constants.
        qrGenerateButton.setOnClickListener {
            if (AppPrefs.hasStoragePermissions(this@ActAllTools))
                openQrGenerate()
            else
                AppPrefs.requestStoragePermissions(this@ActAllTools, ActMain.importRequestCode)
        }
        qrReadButton.setOnClickListener {
            if (AppPrefs.hasStoragePermissions(this@ActAllTools))
                openQrRead()
            else
                AppPrefs.requestStoragePermissions(this@ActAllTools, ActMain.qrRequestCode)
        }
    }

    /**
     * Shows a bottom sheet with camera, gallery and cancel entries; each entry dismisses the sheet
     * itself, and results return to onActivityResult under captureRequest or pickImageRequest.
     */
    private fun showImportSheet() {
        val dialog = BottomSheetDialog(this, R.style.sheetTheme)

        val sheetView = layoutInflater.inflate(R.layout.import_sheet, null)
        dialog.setContentView(sheetView)
        val window: Window? = dialog.window
        if (window != null) {
            val attrs = window.attributes
            if (attrs != null) {
                attrs.windowAnimations = R.style.sheetTheme
            }
        }

        // findViewById returns null when the import_sheet layout lacks the id, and the !! then
        // throws while the sheet is being built.
        val cameraOption: LinearLayout = dialog.findViewById(R.id.cameraOption)!!
        val galleryOption: LinearLayout = dialog.findViewById(R.id.galleryOption)!!

        cameraOption.setOnClickListener {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // resolveActivity is null when no app handles image capture; then nothing is launched
            // and the sheet just closes.
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                var photoFile: File? = null
                try {
                    photoFile = createCameraImageFile()
                } catch (ignored: IOException) {
                    ignored.printStackTrace()
                }
                if (photoFile != null) {
                    // The camera app writes the full image to this content Uri instead of
                    // returning it in data, so the capture branch reads the file through
                    // capturedImagePath. The authority must match the FileProvider declared as
                    // packageName plus .provider, or getUriForFile throws.
                    takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            this@ActAllTools,
                            packageName + ".provider",
                            photoFile
                        )
                    )
                    startActivityForResult(takePictureIntent, captureRequest)
                }
            }
            dialog.dismiss()
        }

        // Single-image picker; the chosen Uri is loaded through Glide in the pickImageRequest
        // branch.
        galleryOption.setOnClickListener {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequest)
            dialog.dismiss()
        }

        val cancel: ImageView = dialog.findViewById(R.id.cancel)!!
        cancel.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Four independent checks, one per request code; a result other than RESULT_OK matches none of
     * them and is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == captureRequest && resultCode == RESULT_OK) {
            // data is not read here because the image went to the EXTRA_OUTPUT file;
            // capturedImagePath comes from the field or, after recreation, from the saved state.
            val bitmap = BitmapFactory.decodeFile(capturedImagePath)
            val oriented = BitmapUtils.fixOrientation(this, bitmap, Uri.fromFile(File(capturedImagePath)))
            // The previous shared bitmap is recycled before it is replaced, so nothing may still
            // hold and draw the old one once this runs.
            if (DateUtils.currentBitmap != null) {
                DateUtils.currentBitmap!!.recycle()
                System.gc()
            }
            // DateUtils.currentBitmap is the hand-off to ActCropDocument, which is started with
            // DATA set to MAKE_PDF.
            DateUtils.currentBitmap = oriented
            store.clickCount++
            store.showAd(true, this) {
                startActivity(
                    Intent(this@ActAllTools, ActCropDocument::class.java)
                        .putExtra("DATA", "MAKE_PDF")
                )
            }
        }

        if (requestCode == pickImageRequest && resultCode == RESULT_OK && data != null) {
            val selected = data.data
            // Glide decodes asynchronously and calls onResourceReady later, so the crop screen
            // opens only once the bitmap is ready; if loading fails, SimpleTarget's default
            // failure handling does nothing and no screen opens.
            Glide.with(applicationContext).asBitmap().load(selected)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // Glide may hand back the bitmap it gave last time, which must not be
                        // recycled.
                        if (DateUtils.currentBitmap != null && DateUtils.currentBitmap !== bitmap) {
                            DateUtils.currentBitmap!!.recycle()
                            System.gc()
                        }
                        DateUtils.currentBitmap = bitmap
                        store.clickCount++
                        store.showAd(true, this@ActAllTools) {
                            startActivity(
                                Intent(this@ActAllTools, ActCropDocument::class.java)
                                    .putExtra("DATA", "MAKE_PDF")
                            )
                        }
                    }
                })
        }

        if (requestCode == pickPicturesRequest && resultCode == RESULT_OK) {
            // Cleared even when data is null; then nothing is started and the list stays empty.
            thumbnails.clear()
            if (data != null) {
                if (data.clipData != null) {
                    // Each item is decoded at full size through MediaStore and rotated by
                    // BitmapUtils.fixOrientation; an IOException skips only that item, so three
                    // picks with one unreadable give two thumbnails.
                    for (i in 0 until data.clipData!!.itemCount) {
                        val uri = data.clipData!!.getItemAt(i).uri
                        // Get Bitmap from Uri
                        try {
                            val out = BitmapUtils.fixOrientation(
                                this, MediaStore.Images.Media.getBitmap(
                                    contentResolver, uri
                                ), uri
                            )
                            val thumbnail = PdfThumbnail(out!!, false)
                            thumbnails.add(thumbnail)
                        } catch (e: java.io.IOException) {
                            e.printStackTrace()
                        }
                    }
                    Log.e("dssds", "" + thumbnails.size)
                } else if (data.data != null) {
                    val uri = data.data
                    // Get Bitmap from Uri
                    try {
                        val out = BitmapUtils.fixOrientation(
                            this, MediaStore.Images.Media.getBitmap(
                                contentResolver, uri
                            ), uri
                        )
                        val thumbnail = PdfThumbnail(out!!, false)
                        thumbnails.add(thumbnail)
                    } catch (e: java.io.IOException) {
                        e.printStackTrace()
                    }
                }
                // The arrange screen is started whenever data is non-null, whatever thumbnails now
                // holds, with SELECTION set to MULTIPLE_PHOTO.
                store.clickCount++
                store.showAd(true, this) {
                    startActivity(
                        Intent(this@ActAllTools, ArrangePhotosActivity::class.java)
                            .putExtra("SELECTION", "MULTIPLE_PHOTO")
                    )
                }
            }
        }

        if (requestCode == pickPdfRequest && resultCode == RESULT_OK) {
            // Both shared lists are rebuilt from scratch for this selection.
            selectedPdfs.clear()
            thumbnails.clear()
            var bytes = 0L

            if (data?.clipData != null) {
                for (i in 0 until data.clipData!!.itemCount) {
                    val uri = data.clipData!!.getItemAt(i).uri
                    val file = buildPdfFile(uri)
                    // A PDF whose buildPdfFile result has no page bitmaps is left out and a notice
                    // shown instead; the several-file and single-file paths use different notices.
                    if (file.thumbnail.size > 0) selectedPdfs.add(file)
                    else notifySomeNoPages(this)
                }
            } else if (data?.data != null) {
                val uri = data.data!!
                bytes = File(uri.path).length()
                val file = buildPdfFile(uri)
                if (file.thumbnail.size > 0) selectedPdfs.add(file)
                else notifyNoPages(this)
            }

            Log.e("dsada", "" + selectedPdfs.size)
            // Pages are flattened in selection order: PDFs of 3 and 2 pages give five thumbnails,
            // the first file's three first.
            for (i in selectedPdfs.indices) {
                for (bitmap in selectedPdfs[i].thumbnail) {
                    val compressedThumbnail = PdfThumbnail(bitmap, false)
                    thumbnails.add(compressedThumbnail)
                }
            }

            // start for compressing
            val pages = ArrayList<Bitmap>()
            // Collects the same bitmaps into a plain list for the export call.
            for (i in thumbnails.indices) {
                pages.add(passBitmap(thumbnails[i].bitmap))
            }

            val fileName = "Doc_Compress" + DateUtils.format("_ddMMHHmmss")
            // Called even when pages is empty. onSuccess starts the progress panel with the
            // written path, and onError shows the message as a short toast.
            exportPdfToDownloads(
                fileName,
                pages,
                "save",
                this@ActAllTools,
                object : ActBase.PdfExportListener {
                    override fun onSuccess(fileName: String, filePath: String) {
                        showCompressProgress(fileName, filePath, bytes)
                    }

                    override fun onError(str: String) {
                        Toast.makeText(this@ActAllTools, "$str", Toast.LENGTH_SHORT).show()
                    }
                }
            )
        }
    }


    /**
     * The binding is inflated and set as content before bindClickListeners, which dereferences it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActAllToolsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // The camera app may outlive this activity; the path it writes to comes back from here.
        capturedImagePath = savedInstanceState?.getString("capturedImagePath")

        bindClickListeners()
        // The banner goes into two containers from the layout, looked up by id rather than through
        // the binding.
        AdController.getInstance().showBanner(
            this, findViewById<ViewGroup>(R.id.bannerContainer),
            findViewById<ViewGroup>(R.id.bannerFlContainer)
        )
    }

    /**
     * The key must match the one read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("capturedImagePath", capturedImagePath)
    }

    /**
     * AppState.isForeground is set true in onResume and false only here, so it stays true while
     * this activity is paused or stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppState.isForeground = false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // From API 29 two results are read, and below it three, so the matching request must have
        // asked for at least that many permissions. An interrupted request delivers empty arrays
        // and is dropped. A denial shows the dialog that leads to the app's settings, rather than
        // asking again, which a do-not-ask-again denial would refuse at once.
        if (grantResults.isEmpty()) return
        // Every block has the same shape and relies on Kotlin binding each else to the nearest
        // open if: the inner else handles a denial on API 29 and up, the outer else-if holds the
        // three-result check below it. Adding a statement to any branch needs braces. The blocks
        // are separate ifs, so if an ActMain code equalled a local one, both blocks would run.
        if (requestCode == ActMain.qrRequestCode)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                // On API 30 with results GRANTED and DENIED, this check fails and the settings
                // dialog shows instead of openQrRead.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                )
                    openQrRead()
                else AppPrefs.showPermissionDialog(this)
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                openQrRead()
            else AppPrefs.showPermissionDialog(this)

        // Generating a QR code is gated by ActMain.importRequestCode, matching qrGenerateButton.
        if (requestCode == ActMain.importRequestCode)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                )
                    openQrGenerate()
                else AppPrefs.showPermissionDialog(this)
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                openQrGenerate()
            else AppPrefs.showPermissionDialog(this)

        if (requestCode == importFilesRequest)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                )
                    openImportWithAction()
                else
                    AppPrefs.showPermissionDialog(this)
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                openImportWithAction()
            else
                AppPrefs.showPermissionDialog(this)

        if (requestCode == importImagesRequest)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                )
                    openImportImages()
                else
                    AppPrefs.showPermissionDialog(this)
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                openImportImages()
            else
                AppPrefs.showPermissionDialog(this)

        if (requestCode == importScanPermissionRequest)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                )
                    openImportScan()
                else
                    AppPrefs.showPermissionDialog(this)
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                openImportScan()
            else
                AppPrefs.showPermissionDialog(this)

        if (requestCode == pickPicturesPermissionRequest)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                )
                    openPicturePicker()
                else
                    AppPrefs.showPermissionDialog(this)
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                openPicturePicker()
            else
                AppPrefs.showPermissionDialog(this)

        // A grant here reopens the camera-or-gallery sheet, not the camera, matching cameraButton.
        if (requestCode == scanPermissionRequest)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                )
                    showImportSheet()
                else
                    AppPrefs.showPermissionDialog(this)
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                showImportSheet()
            else
                AppPrefs.showPermissionDialog(this)

        if (requestCode == importPhotosPermissionRequest)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                )
                    openImportFiles()
                else
                    AppPrefs.showPermissionDialog(this)
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                openImportFiles()
            else
                AppPrefs.showPermissionDialog(this)

        if (requestCode == pickPdfPermissionRequest)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                )
                    openPdfPicker()
                else
                    AppPrefs.showPermissionDialog(this)
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                openPdfPicker()
            else
                AppPrefs.showPermissionDialog(this)

        if (requestCode == importPlainPermissionRequest)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                )
                    openImportPlain()
                else
                    AppPrefs.showPermissionDialog(this)
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                openImportPlain()
            else
                AppPrefs.showPermissionDialog(this)

        // A grant leads to openSignScreen, matching noOpButton.
        if (requestCode == signPermissionRequest)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                )
                    openSignScreen()
                else
                    AppPrefs.showPermissionDialog(this)
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                openSignScreen()
            else
                AppPrefs.showPermissionDialog(this)
    }

    /**
     * Marks the app as in the foreground each time this activity resumes; only onDestroy clears
     * it.
     */
    override fun onResume() {
        super.onResume()

        AppState.isForeground = true
    }

    // Advances the bar by 10 every 300 ms and calls the listener once it reaches 100
    fun postProgressUpdate(progress: ProgressBar, listner: ArrangePhotosActivity.PostAction) {

        // Each tick queues the next one before incrementing, yet the increment still lands first,
        // since postDelayed only queues. Trace: ticks show 0, 10, and so on up to 100, so perform
        // fires on the eleventh tick, about 3.3 s after the first call.
        Handler(Looper.getMainLooper()).postDelayed({
            progress.progress = progressValue
            binding?.percentText?.text = "${progress.progress}%"
            // Reaching 100 ends the chain: no further post is queued, so perform runs once per
            // run.
            if (progressValue >= 100) {
                listner.perform()
            } else {
                postProgressUpdate(progress, listner)
            }
            // After perform the field is left at 110; showCompressProgress resets it for the next
            // run.
            progressValue += 10
        }, 300)


    }
}
