/*
 * Lets the user crop a scanned page held in the shared DateUtils.currentBitmap, preview six
 * filters and an intensity slider, rotate it, and then either save it as a JPEG with database rows
 * or export it as a one-page PDF. onCreate inflates the binding, creates the ActivityHelper
 * database and reads the DATA extra before bindViews loads the shared bitmap into the
 * CropImageView and builds the filter thumbnails. onClick sends the crop to SaveToolsTask (done),
 * SaveDocumentTask or the PDF export (save). Each task writes the image and its rows on a worker
 * thread, then shows an ad and moves to the next screen. DateUtils.currentBitmap and
 * originalBitmap are the state shared between cropping, filtering, rotating and saving.
 */
package com.zalmelia.ai.screen

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import ads.AdController
import com.bumptech.glide.Glide
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import com.zalmelia.ai.screen.tools.ArrangePhotosActivity
import databinding.ActCropDocumentBinding
import files.openFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import me.pqpo.smartcropperlib.view.CropImageView
import app.dialogs.ActivityHelper
import app.dialogs.BitmapFilter
import utils.BitmapUtils
import app.dialogs.DateUtils

class ActCropDocument : ActBase(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Unfiltered source for every filter preview and for the intensity slider. Each filter starts
     * from this bitmap, so picking filters one after another never stacks their effects. Rotation
     * replaces it with the rotated copy.
     */
    private var originalBitmap: Bitmap? = null
    private var binding: ActCropDocumentBinding? = null
    private var seekBar: SeekBar? = null
    private var backButton: ImageView? = null
    private var rotateButton: TextView? = null
    private var doneButton: ImageView? = null
    private var saveButton: ImageView? = null
    private var cropView: CropImageView? = null
    private var cropButton: ImageView? = null
    private var nextButton: TextView? = null
    /**
     * Holds the DATA extra, or empty when it is absent. When it contains "MAKE_PDF", the done and
     * next buttons are hidden and the save button exports a PDF instead of writing database rows.
     */
    private var intentData: String = ""
    private val imageProcessor = BitmapFilter()

    /**
     * Created in onCreate and then called from the worker threads of both save tasks.
     */
    var database: ActivityHelper? = null
        private set
    /**
     * Set in a task's onPostExecute from that task's title and docName. They are then passed on as
     * extras to the next screen.
     */
    var groupName: String? = null
    var currentDocName: String? = null


    /**
     * Renders originalBitmap with a fixed 1.0f and the slider value, and replaces the crop view's
     * image with the result. Because it starts from the original, any filter already shown is
     * dropped. For example, slider 40 calls applyIntensity(original, 1.0f, 40f).
     */
    private fun applyFilterIntensity(intensity: Float) {
        cropView!!.setImageBitmap(
            BitmapUtils.applyIntensity(
                originalBitmap!!, 1.0f, intensity
            )
        )
    }

    /**
     * Sets all six tiles to the unselected background first, so that after highlightFilter exactly
     * one tile shows bg_filter_2.
     */
    private fun resetFilterBackgrounds(
        linOriginalFilter: LinearLayout,
        linTextCarbon: LinearLayout,
        linOCVBlack: LinearLayout,
        linSharpPop: LinearLayout,
        linAIColor: LinearLayout,
        linMagicVibrant: LinearLayout
    ) {
        linOriginalFilter.setBackgroundResource(R.drawable.bg_filter_3)
        linTextCarbon.setBackgroundResource(R.drawable.bg_filter_3)
        linOCVBlack.setBackgroundResource(R.drawable.bg_filter_3)
        linSharpPop.setBackgroundResource(R.drawable.bg_filter_3)
        linAIColor.setBackgroundResource(R.drawable.bg_filter_3)
        linMagicVibrant.setBackgroundResource(R.drawable.bg_filter_3)
    }

    private fun highlightFilter(layout: LinearLayout) {
        layout.setBackgroundResource(R.drawable.bg_filter_2)
    }

    /**
     * Must run after binding and intentData are assigned, because it reads binding with !! and
     * checks intentData for "MAKE_PDF".
     */
    private fun bindViews() {
        seekBar = findViewById<View>(R.id.seekBar) as SeekBar
        backButton = findViewById<View>(R.id.backButton) as ImageView
        doneButton = findViewById<View>(R.id.doneButton) as ImageView
        saveButton = findViewById<View>(R.id.saveButton) as ImageView
        cropView = findViewById<View>(R.id.img) as CropImageView
        cropButton = findViewById<View>(R.id.cropButton) as ImageView
        nextButton = findViewById<View>(R.id.nextbtn) as TextView
        rotateButton = findViewById<View>(R.id.rotateButton) as TextView
        // originalBitmap is only assigned when the shared bitmap exists. The thumbnail and filter
        // code below depends on it being set, so without it the screen closes here.
        val bitmap = DateUtils.currentBitmap
        if (bitmap != null) {
            this.originalBitmap = bitmap
        }
        if (bitmap != null) {
            cropView!!.setImageToCrop(DateUtils.currentBitmap)
        } else {
            Toast.makeText(
                this,
                "Something went wrong!!",
                Toast.LENGTH_SHORT
            ).show()
            finish()
            return
        }

        // Shows the banner ad in mainPart1, with shimmerContainer as its placeholder container.
        AdController.getInstance().showBanner(this,findViewById<ViewGroup>(R.id.mainPart1),findViewById<ViewGroup>(
            R.id.shimmerContainer
        ))
        seekBar!!.setOnSeekBarChangeListener(this)
        // Each thumbnail is a full filter pass over originalBitmap with codes 1 to 6. The click
        // handler for the same tile passes the same code to applyFilter, so a tile's preview
        // matches what it applies. All six passes run on the main thread while the screen opens.
        binding?.originalThumb!!.setImageBitmap(
            BitmapFilter.factory.applyFilter(
                this, 1, originalBitmap!!
            )
        )
        binding?.textCarbonThumb!!.setImageBitmap(
            BitmapFilter.factory.applyFilter(
                this, 2, originalBitmap!!
            )
        )
        binding?.ocvBlackThumb!!.setImageBitmap(
            BitmapFilter.factory.applyFilter(
                this, 3, originalBitmap!!
            )
        )
        binding?.sharpPopThumb!!.setImageBitmap(
            BitmapFilter.factory.applyFilter(
                this, 4, originalBitmap!!
            )
        )
        binding?.aiColorThumb!!.setImageBitmap(
            BitmapFilter.factory.applyFilter(
                this, 5, originalBitmap!!
            )
        )
        binding?.magicVibrantThumb!!.setImageBitmap(
            BitmapFilter.factory.applyFilter(
                this, 6, originalBitmap!!
            )
        )

        if (intentData.contains("MAKE_PDF")) {
            doneButton?.visibility = View.GONE
            nextButton?.visibility = View.GONE
        }

        // Every tile handler follows the same three steps: clear all highlights, highlight its own
        // tile, and apply its filter code to the crop view.
        binding!!.linOriginalFilter.setOnClickListener {
            resetFilterBackgrounds(
                binding?.linOriginalFilter!!,
                binding?.linTextCarbon!!,
                binding?.linOCVBlack!!,
                binding?.linSharpPop!!,
                binding?.linAIColor!!,
                binding?.linMagicVibrant!!
            )
            highlightFilter(binding?.linOriginalFilter!!)
            applyFilter(1)
        }
        binding!!.linTextCarbon.setOnClickListener {
            resetFilterBackgrounds(
                binding?.linOriginalFilter!!,
                binding?.linTextCarbon!!,
                binding?.linOCVBlack!!,
                binding?.linSharpPop!!,
                binding?.linAIColor!!,
                binding?.linMagicVibrant!!
            )
            highlightFilter(binding?.linTextCarbon!!)
            applyFilter(2)
        }
        binding!!.linOCVBlack.setOnClickListener {
            resetFilterBackgrounds(
                binding?.linOriginalFilter!!,
                binding?.linTextCarbon!!,
                binding?.linOCVBlack!!,
                binding?.linSharpPop!!,
                binding?.linAIColor!!,
                binding?.linMagicVibrant!!
            )
            highlightFilter(binding?.linOCVBlack!!)
            applyFilter(3)
        }
        binding!!.linSharpPop.setOnClickListener {
            resetFilterBackgrounds(
                binding?.linOriginalFilter!!,
                binding?.linTextCarbon!!,
                binding?.linOCVBlack!!,
                binding?.linSharpPop!!,
                binding?.linAIColor!!,
                binding?.linMagicVibrant!!
            )
            highlightFilter(binding?.linSharpPop!!)
            applyFilter(4)
        }
        binding!!.linAIColor.setOnClickListener {
            resetFilterBackgrounds(
                binding?.linOriginalFilter!!,
                binding?.linTextCarbon!!,
                binding?.linOCVBlack!!,
                binding?.linSharpPop!!,
                binding?.linAIColor!!,
                binding?.linMagicVibrant!!
            )
            highlightFilter(binding?.linAIColor!!)
            applyFilter(5)
        }
        binding!!.linMagicVibrant.setOnClickListener {
            resetFilterBackgrounds(
                binding?.linOriginalFilter!!,
                binding?.linTextCarbon!!,
                binding?.linOCVBlack!!,
                binding?.linSharpPop!!,
                binding?.linAIColor!!,
                binding?.linMagicVibrant!!
            )
            highlightFilter(binding?.linMagicVibrant!!)
            applyFilter(6)
        }
    }

    /**
     * Filters originalBitmap with the given code and shows the result in the crop view. It does
     * not call setImageToCrop.
     */
    private fun applyFilter(filterCode: Int) {
        cropView!!.setImageBitmap(
            BitmapFilter.factory.applyFilter(
                this,
                filterCode,
                originalBitmap!!
            )
        )
    }

    override fun onClick(view: View) {

        when (view.id) {



            // When canRightCrop is false, nothing happens. The crop is stored in
            // DateUtils.currentBitmap before execute because doInBackground reads that field, not
            // its argument.
            R.id.doneButton -> if (cropView!!.canRightCrop()) {
                DateUtils.currentBitmap = cropView!!.crop()
                SaveToolsTask().execute(DateUtils.currentBitmap)
            }

            // Resets the crop frame to cover the whole image.
            R.id.cropButton -> cropView!!.setFullImgCrop()
            R.id.backButton -> onBackPressed()
            R.id.nextbtn -> {
                // The click count is raised before showAd. The new-document screen opens only from
                // the ad callback.
                store.clickCount++
                store.showAd(true, this) { openNewDocument() }
            }


            R.id.saveButton -> {
                // The PDF path exports a list holding just the current crop, named "Doc_Scan_PDF"
                // plus a timestamp from the _ddMMHHmmss pattern. Unlike the other branches, it is
                // not gated by canRightCrop.
                if (intentData.contains("MAKE_PDF")) {
                    val bitmapList = ArrayList<Bitmap>()
                    bitmapList.add(cropView!!.crop())
                    exportPdfToDownloads(
                        "Doc_Scan_PDF" + DateUtils.format("_ddMMHHmmss"),
                        bitmapList,
                        "save",
                        this,
                        object : PdfExportListener {
                            // Success starts the progress panel, which shows the saved path and
                            // later lets the user open the file.
                            override fun onSuccess(title: String, path: String) {
                                showSaveProgress(title, path)
                            }

                            override fun onError(message: String) {
                                Toast.makeText(this@ActCropDocument, ""+ message, Toast.LENGTH_SHORT).show()
                            }

                        })
                } else if (cropView!!.canRightCrop()) {
                    DateUtils.currentBitmap = cropView!!.crop()
                    SaveDocumentTask().execute(DateUtils.currentBitmap)
                }
            }

            R.id.rotateButton -> {
                // Rotates the shared bitmap 90 degrees clockwise into a new bitmap, which swaps
                // its sides. For example, 1200x1600 becomes 1600x1200. The filter flag passed to
                // createBitmap smooths the resampling.
                val bitmap = DateUtils.currentBitmap
                val matrix = Matrix()
                matrix.postRotate(90.0f)
                val rotated = Bitmap.createBitmap(
                    bitmap!!,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
                // The old bitmap is recycled only after the rotated copy exists. Both
                // DateUtils.currentBitmap and originalBitmap then point to the rotated image, so
                // later filters and saves use it.
                DateUtils.currentBitmap!!.recycle()
                System.gc()
                DateUtils.currentBitmap = rotated
                originalBitmap = rotated
                if (rotated != null) {
                    cropView!!.setImageToCrop(DateUtils.currentBitmap)
                }
                // The crop frame is reset to the full image because the old points were placed for
                // the unrotated dimensions.
                cropView!!.setFullImgCrop()
                Log.e("CropDocumentActivity", "onClick: Rotate")
            }
        }
    }

    /**
     * The order matters: binding, database and intentData must be set before bindViews, which
     * reads all of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActCropDocumentBinding.inflate(layoutInflater).also { binding = it }.let { setContentView(it!!.root) }
        makeStatusBarTransparent()
        database = ActivityHelper(this)
        if (intent.hasExtra("DATA")) {
            intentData = intent.getStringExtra("DATA") ?: ""
        }
        bindViews()
    }

    /**
     * Finishes this screen after starting the new-document screen, so going back does not return
     * to this crop.
     */
    private fun openNewDocument() {
        Intent(this, ActClickNewDocument222::class.java).apply {
        startActivity(this) }
        finish()
    }



    /**
     * Slides up the bottom panel and disables its save controls while a timed progress runs from 0
     * to 100 percent. When the progress completes, the controls are re-enabled.
     */
    private fun showSaveProgress(title: String, path: String) {
        slideUpAnimation(binding?.bottomPanel)
        binding?.saveText?.isEnabled = false
        binding?.saveLayout?.isEnabled = false
        binding?.statusText?.text =  path
        val  progress = binding!!.progressBar
        progress.max = 100
        progress.progress = 0
        // Runs after the bar reaches 100 percent. Only then are click listeners attached, so
        // tapping during the progress does nothing.
        startProgress(progress, object : ArrangePhotosActivity.PostAction {
            override fun perform() {
                binding?.saveText?.isEnabled = true
                binding?.saveText?.setBackground(resources.getDrawable(R.drawable.bg_button_rounded));
                binding?.saveText?.setTextColor(resources.getColor(R.color.white));
                binding?.saveLayout?.isEnabled = true
                binding?.loadingIcon?.visibility = View.VISIBLE
                Glide.with(this@ActCropDocument)
                    .load(R.drawable.open)
                    .into(binding?.loadingIcon!!)
                // saveText opens the exported file through saveInto, and saveLayout just closes
                // the screen.
                binding?.saveText?.setOnClickListener { saveInto(path) }
                binding?.saveLayout?.setOnClickListener { finish() }
            }
        })
    }

    /**
     * Counts the click, shows an ad, and only in its callback opens the PDF through a Uri built by
     * ActBase.getFileUri before finishing.
     */
    private fun saveInto(path: String) {
        store.clickCount++
        store.showAd(true, this@ActCropDocument) {
            openFile(ActBase.getFileUri(path, this@ActCropDocument), this@ActCropDocument)
            finish()
        }
    }

    /**
     * Saves the cropped page on a worker thread, then leads to ActToolsDocument with the group and
     * document names as extras.
     */
    inner class SaveToolsTask : AsyncTask<Bitmap?, Void?, Bitmap?>() {
        private var progressDialog: Dialog? = null

        /**
         * Runs on the main thread before the background work. The dialog cannot be cancelled by
         * back or outside taps, so the user cannot act until onPostExecute dismisses it.
         */
        public override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = Dialog(this@ActCropDocument)
            progressDialog!!.setContentView(R.layout.loading_layout)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.setCancelable(false)
            progressDialog!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // A color of 0 is fully transparent, so only the loading layout itself is visible.
            progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
            progressDialog!!.window!!.attributes.windowAnimations = android.R.style.Animation_Dialog
            progressDialog!!.show()
        }

        /**
         * Runs on the main thread after the work. A null title means the background step returned
         * early, either because no shared bitmap existed or because the file write failed.
         */
        public override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            progressDialog!!.dismiss()
            if (title == null) {
                Toast.makeText(this@ActCropDocument, "Something went wrong!!", Toast.LENGTH_SHORT).show()
                return
            }
            groupName = title!!
            currentDocName = docName
            // The next screen opens only from the ad callback, and this screen finishes after
            // starting it.
            store.clickCount++
            store.showAd(true, this@ActCropDocument) {
                Intent(this@ActCropDocument, ActToolsDocument::class.java).apply {
                    putExtra("TAG", "SavedDocumentActivity")
                    putExtra("scan_doc_group_name", groupName)
                    putExtra("current_doc_name", currentDocName)
                    startActivity(this)
                }
                finish()
            }
        }

        /**
         * Written on the worker thread in doInBackground and read in onPostExecute. title doubles
         * as the success signal.
         */
        private var title: String? = null
        private var docName: String? = null
        private var dateTime: String? = null
        /**
         * Always returns null; the outcome is reported through title instead. The JPEG is written
         * to the app's external Documents directory under a name built from the current time in
         * milliseconds.
         */
        override fun doInBackground(vararg bitmapArr: Bitmap?): Bitmap? {
            if (DateUtils.currentBitmap == null) {
                return null
            }
            val savedBitmap = BitmapUtils.compressToJpeg(DateUtils.currentBitmap!!)
            val outputFile =
                File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "${System.currentTimeMillis()}.jpg")
            try {
                FileOutputStream(outputFile).use { it.write(savedBitmap) }
            } catch (e: IOException) {
                // No rows are written for a page whose image was not saved.
                e.printStackTrace()
                return null
            }

            // In "Group" mode, a new group is created from this page: a folder and a group row,
            // which also stores this page's file path, plus the first document row. In other
            // modes, the page is appended to the group held in ActViewDocumentAlbum.currentGroup.
            if (DateUtils.openMode == "Group") {

                // 1. Create new group
                title = "Doc" + DateUtils.format("_ddMMHHmmss")
                dateTime = DateUtils.format("yyyy-MM-dd  hh:mm a")
                docName = "Doc_" + System.currentTimeMillis()

                database!!.createGroupFolder(title!!, this@ActCropDocument)
                database!!.addGroup(
                    DBModel(title!!, dateTime, outputFile.path, DateUtils.defaultGroupTag),
                    this@ActCropDocument
                )
                database!!.insertDocument(title!!, outputFile.path, docName, "Insert text here...")

            }else{

                // 2. Save image into the current group
                title = ActViewDocumentAlbum.currentGroup
                docName = "Doc_" + System.currentTimeMillis()
                database!!.insertDocument(title!!, outputFile.path, docName, "Insert text here...")

            }
            return null
        }
    }

    /**
     * Does the same background save as SaveToolsTask. The difference is where it goes afterwards:
     * the album of the group that was written.
     */
    inner class SaveDocumentTask : AsyncTask<Bitmap?, Void?, Bitmap?>() {
        private var progressDialog: Dialog? = null

        public override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = Dialog(this@ActCropDocument)
            progressDialog!!.setContentView(R.layout.loading_layout)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.setCancelable(false)
            progressDialog!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
            progressDialog!!.window!!.attributes.windowAnimations = android.R.style.Animation_Dialog
            progressDialog!!.show()
        }

        public override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            progressDialog!!.dismiss()
            if (title == null) {
                Toast.makeText(this@ActCropDocument, "Something went wrong!!", Toast.LENGTH_SHORT).show()
                return
            }
            groupName = title!!
            currentDocName = docName
            store.clickCount++
            store.showAd(true, this@ActCropDocument) { openAlbum() }
        }

        private var title: String? = null
        private var docName: String? = null
        private var dateTime: String? = null
        /**
         * Passes the saved group to the album as "current_group" and clears
         * DateUtils.pendingAction after leaving this screen.
         */
        private fun openAlbum() {
            Intent(this@ActCropDocument, ActViewDocumentAlbum::class.java).apply {
                putExtra("current_group", groupName)
                startActivity(this)
                finish()
                DateUtils.pendingAction = ""

            }
        }

        override fun doInBackground(vararg bitmapArr: Bitmap?): Bitmap? {
            if (DateUtils.currentBitmap == null) {
                return null
            }
            val savedBitmap = BitmapUtils.compressToJpeg(DateUtils.currentBitmap!!)
            val outputFile =
                File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "${System.currentTimeMillis()}.jpg")
            try {
                FileOutputStream(outputFile).use { it.write(savedBitmap) }
            } catch (e: IOException) {
                // No rows are written for a page whose image was not saved.
                e.printStackTrace()
                return null
            }

            if (DateUtils.openMode == "Group") {

                // 1. Create new group
                title = "Doc" + DateUtils.format("_ddMMHHmmss")
                dateTime = DateUtils.format("yyyy-MM-dd  hh:mm a")
                docName = "Doc_" + System.currentTimeMillis()

                database!!.createGroupFolder(title!!, this@ActCropDocument)
                database!!.addGroup(
                    DBModel(title!!, dateTime, outputFile.path, DateUtils.defaultGroupTag),
                    this@ActCropDocument
                )
                database!!.insertDocument(title!!, outputFile.path, docName, "Insert text here...")

            }else{

                // 2. Save image into the current group
                title = ActViewDocumentAlbum.currentGroup
                docName = "Doc_" + System.currentTimeMillis()
                database!!.insertDocument(title!!, outputFile.path, docName, "Insert text here...")

            }
            return null
        }
    }

    /**
     * Reacts only to R.id.seekBar and ignores the fromUser flag, so changes made in code also
     * re-render the image.
     */
    override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
        if (seekBar.id == R.id.seekBar) {
            applyFilterIntensity(i.toFloat())
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
    /**
     * Schedules one tick on the main looper after 300 ms. Each tick schedules the next one until
     * the bar reaches 100.
     */
    fun startProgress(progress: ProgressBar, listner: ArrangePhotosActivity.PostAction) {
        Handler(Looper.getMainLooper()).postDelayed({
            updateProgressTick(progress,this, listner)
        }, 300)
    }

    // Advances the save progress by 10% every tick until 100%, then runs the listener.
    private fun updateProgressTick(progressBar: ProgressBar,document: ActCropDocument ,listner: ArrangePhotosActivity.PostAction) {
        // Trace: the first tick shows 0%, schedules the next tick and sets progress to 10. This
        // repeats until the tick that shows 100%, which runs the listener and leaves progress at
        // 110. That makes 11 ticks, about 3.3 seconds in total.
        progressBar.progress = document.progress
        binding?.progressText?.text = "${progressBar.progress}%"
        if (document.progress >= 100) {
            listner.perform()
        } else {
            document.startProgress(progressBar, listner)
        }
        document.progress += 10
    }



    /**
     * Counter shared by all progress ticks. It starts at 0 and is raised by 10 on each tick.
     */
    private var progress = 0

    companion object
}
