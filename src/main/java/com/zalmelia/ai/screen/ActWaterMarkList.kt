/*
 * Shows the pages held in ActAllTools.thumbnails in a one-column list and lets the user put a text
 * watermark on every page, then export the pages as a PDF. A slide-up editor collects the text,
 * colour, font and opacity. Confirming the editor redraws each page into the shared bitmaps list
 * and stores the settings in AppPrefs, and onCreate reads them back so a saved watermark is
 * reapplied when the screen opens. hasWatermark, together with updateApplyButton, decides whether
 * the save control works. A successful export runs a timed progress bar before Open and Close
 * respond.
 */
package com.zalmelia.ai.screen

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BitmapAdapter
import app.adapter.WatermarkFontAdapter
import app.dialogs.AppPrefs
import app.dialogs.DateUtils
import com.bumptech.glide.Glide
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalmelia.ai.R
import databinding.ActivityWaterMarkBinding
import files.openFile
import watermark.WatermarkBuilder
import watermarktext.TextWatermark

class ActWaterMarkList : ActBase(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Created in onCreate; every other method uses binding!!, so none of them may run before
     * setContentView.
     */
    private var binding: ActivityWaterMarkBinding? = null
    /**
     * Font value passed to renderWatermarks and stored in AppPrefs on confirm. It is reloaded from
     * AppPrefs each time the editor opens and is changed by the font picker.
     */
    private var fontIndex = 0
    private var fontAdapter: WatermarkFontAdapter? = null
    /**
     * Step counter read by each startProgress tick; showSaveResult sets it back to 0 before a run.
     */
    private var progress = 0
    private var pageAdapter: BitmapAdapter? = null
    /**
     * Set by renderWatermarks and cleared by resetWatermarks; updateApplyButton needs it and its
     * own argument both true to enable saving.
     */
    private var hasWatermark = false

    private var recyclerView: RecyclerView? = null
    /**
     * One list shared by the adapter, rendering and export; it is cleared and refilled in place,
     * holding either plain thumbnails or watermarked copies.
     */
    private val bitmaps = ArrayList<Bitmap>()
    private var emptyView: LinearLayout? = null


    /**
     * Called by startProgress once the counter has reached 100.
     */
    interface ProgressCompleteListener {
        fun onComplete()
    }

    /**
     * The order matters: bindViews fills recyclerView before refreshThumbnails uses it, and
     * refreshThumbnails creates pageAdapter before loadSavedWatermark pushes rendered pages into
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWaterMarkBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        bindViews()

        // Method references whose (View) signature matches View.OnClickListener.
        binding!!.llAddText.setOnClickListener(this::openTextEditor)
        binding!!.llRemoveWatermark.setOnClickListener(this::onResetClick)

        refreshThumbnails()
        loadSavedWatermark()
    }

    // ─────────────────────────────────────────────────────────────────
    // Init helpers
    // ─────────────────────────────────────────────────────────────────

    private fun bindViews() {

        recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        emptyView = findViewById<View>(R.id.empty_view) as LinearLayout

        binding!!.ivBack.setOnClickListener { onBackPressed() }

        binding!!.seekBarOpacity.setOnSeekBarChangeListener(this)

        // The colour bar value becomes the editor text colour directly; the confirm branch in
        // onClick reads it back with getCurrentTextColor.
        binding!!.colorSeekBar.setOnColorChangeListener(object : ColorSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorBarPosition: Int) {
                binding!!.etWatermark.setTextColor(colorBarPosition)
            }
        })

        // Save starts disabled whatever hasWatermark holds.
        updateApplyButton(false)
    }

    /**
     * Rebuilds the list from the original thumbnails, so it drops any rendered watermark. With
     * zero thumbnails the empty view shows, the list hides, and an adapter over the empty list is
     * still attached.
     */
    private fun refreshThumbnails() {
        // 1. Pull the fresh data into the local list
        bitmaps.clear()
        for (i in ActAllTools.thumbnails.indices) {
            bitmaps.add(ActAllTools.thumbnails[i].getBitmap())
        }

        // 2. Manage visibility toggles
        if (bitmaps.size > 0) {
            recyclerView!!.visibility = View.VISIBLE
            emptyView!!.visibility = View.GONE
        } else {
            emptyView!!.visibility = View.VISIBLE
            recyclerView!!.visibility = View.GONE
        }

        // 3. Setup the RecyclerView
        recyclerView!!.setHasFixedSize(true)
        // Span count 1 gives a single column of pages.
        val gridLayoutManager = GridLayoutManager(this, 1)
        recyclerView!!.layoutManager = gridLayoutManager

        // 4. Attach a new adapter with the updated list
        pageAdapter = BitmapAdapter(this, bitmaps)
        recyclerView!!.adapter = pageAdapter
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so in both cases nothing is rendered and only
     * the add-watermark control is shown.
     */
    private fun loadSavedWatermark() {
        val prefs = AppPrefs
        if (!TextUtils.isEmpty(prefs.watermarkText)) {
            renderWatermarks(
                prefs.watermarkText,
                prefs.watermarkFont,
                prefs.waterTextColor,
                prefs.watermarkOpacity
            )
            setEmptyState(false)
        } else {
            setEmptyState(true)
        }
    }

    // ─────────────────────────────────────────────────────────────────
    // Watermark rendering
    // ─────────────────────────────────────────────────────────────────

    private fun renderWatermarks(
        watermarkText: String,
        fontTypeface: Int,
        fontColor: Int,
        opacity: Int
    ) {
        // The flag is set before updateApplyButton(true), because that method checks it.
        hasWatermark = true
        updateApplyButton(true)
        // Each page is drawn from ActAllTools.thumbnails, not from the previous output, so
        // confirming the editor twice replaces the watermark instead of stacking two.
        bitmaps.clear()
        for (i in ActAllTools.thumbnails.indices) {
            // Position, rotation and size are fixed values, and tile mode is on. Only the text,
            // font, colour and alpha come from the caller; opacity is the same seek bar progress
            // that the editor preview divides by 255.
            val processedBitmap = WatermarkBuilder.create(
                this,
                ActAllTools.thumbnails[i].getBitmap()
            )
                .loadWatermarkText(
                    TextWatermark(watermarkText)
                        .setPositionX(2.toDouble())
                        .setPositionY(2.toDouble())
                        .setTextFont(fontTypeface)
                        .setTextColor(fontColor)
                        .setTextAlpha(opacity)
                        .setRotation(-30.toDouble())
                        .setTextSize(10.toDouble())
                )
                .setTileMode(true)
                .getWatermark()
                .getOutputImage()

            bitmaps.add(processedBitmap)
        }
        // Hands the adapter the same list object; in onCreate, refreshThumbnails has already set
        // pageAdapter.
        pageAdapter?.setBitmaps(bitmaps)
    }

    /**
     * Returns the screen to plain pages. AppPrefs is left unchanged here, so the saved watermark
     * is applied again the next time onCreate runs.
     */
    private fun resetWatermarks() {
        hasWatermark = false
        updateApplyButton(false)
        bitmaps.clear()
        refreshThumbnails()
        setEmptyState(true)
    }

    // ─────────────────────────────────────────────────────────────────
    // UI state
    // ─────────────────────────────────────────────────────────────────

    private fun setEmptyState(empty: Boolean) {
        if (empty) {
            binding!!.llRemoveWatermark.visibility = View.GONE
            binding!!.llAddWatermark.visibility = View.VISIBLE
        } else {
            binding!!.llRemoveWatermark.visibility = View.VISIBLE
            binding!!.llAddWatermark.visibility = View.GONE
        }
    }

    /**
     * Both conditions are needed. For example, onBackPressed passes true, but with no watermark
     * rendered yet the else branch still runs and save stays disabled. The click listener is
     * attached only in the enabled branch.
     */
    private fun updateApplyButton(enabled: Boolean) {
        val saveIcon: Drawable?
        if (hasWatermark && enabled) {
            binding!!.llSave.setEnabled(true)
            saveIcon = getResources().getDrawable(R.drawable.ic_save_ver1)
            binding!!.ivSave.setImageDrawable(saveIcon)
            binding!!.llSave.setOnClickListener(this::onSaveClick)
        } else {
            binding!!.llSave.setEnabled(false)
            saveIcon = getResources().getDrawable(R.drawable.ic_save_ver2)
            binding!!.ivSave.setImageDrawable(saveIcon)
        }
    }

    // ─────────────────────────────────────────────────────────────────
    // PDF export
    // ─────────────────────────────────────────────────────────────────

    private class SaveCallback(private val list: ActWaterMarkList) : ActBase.PdfExportListener {
        override fun onSuccess(fileName: String, filePath: String) {
            list.showSaveResult(fileName, filePath)
        }

        override fun onError(error: String) {
            Toast.makeText(list, ("" + error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the result panel with Open and Close disabled, then restarts the counter at 0. The
     * ticks show 0, 10 … 100, which is 11 ticks of 300 ms, about 3.3 s before onComplete enables
     * them.
     */
    private fun showSaveResult(fileName: String, filePath: String) {
        slideUpAnimation(binding!!.llSaveResult)

        binding!!.tvOpen.setEnabled(false)
        binding!!.btnClose.setEnabled(false)

        binding!!.tvFilePath.setText(filePath)
        val progressBar = binding!!.pbSaving
        progressBar.setMax(100)
        progressBar.setProgress(0)
        progress = 0

        // startProgress posts to the main looper, so this callback can change views directly.
        startProgress(progressBar, object : ProgressCompleteListener {
            override fun onComplete() {
                binding!!.tvOpen.setEnabled(true)
                binding!!.tvOpen.setBackground(resources.getDrawable(R.drawable.bg_ads))
                binding!!.tvOpen.setTextColor(resources.getColor(R.color.white))
                binding!!.btnClose.setEnabled(true)

                binding!!.ivDone.visibility = View.VISIBLE
                Glide.with(this@ActWaterMarkList).load(
                    R.drawable.ic_premium_crown
                ).into(binding!!.ivDone)

                // clickCount is raised before showAd. The file is opened only from the callback
                // passed to it.
                binding!!.tvOpen.setOnClickListener {
                    store.clickCount++
                    store.showAd(true, this@ActWaterMarkList) {
                        openSavedFile()
                    }
                }

                binding!!.btnClose.setOnClickListener {
                    finish()
                }
            }

            // Opens the exported file through the URI from ActBase.getFileUri, then closes this
            // screen.
            private fun openSavedFile() {
                openFile(
                    ActBase.getFileUri(filePath, this@ActWaterMarkList),
                    this@ActWaterMarkList
                )
                this@ActWaterMarkList.finish()
            }
        })
    }

    // ─────────────────────────────────────────────────────────────────
    // Progress animation
    // ─────────────────────────────────────────────────────────────────

    fun startProgress(progressBar: ProgressBar, listener: ProgressCompleteListener) {
        // Tied to the main looper, so each tick runs on the UI thread whichever thread made the
        // call.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            progressBar.setProgress(progress)
            binding?.tvProgress?.setText("${progressBar.getProgress()}%")
            if (progress >= 100) listener.onComplete()
            else startProgress(progressBar, listener)
            // This runs after the 100 check, so progress ends at 110 once onComplete has fired;
            // showSaveResult starts it again from 0.
            progress += 10
        }, 300)
    }

    // ─────────────────────────────────────────────────────────────────
    // Click handlers
    // ─────────────────────────────────────────────────────────────────

    private fun onResetClick(view: View) {
        resetWatermarks()
    }

    /**
     * Opens the editor with save disabled and fills the fields from AppPrefs. All three tabs are
     * reset to the unselected background with black icons.
     */
    private fun openTextEditor(view: View) {
        binding!!.etWatermark.setText("")
        showSoftKeyboard(binding!!.etWatermark)
        updateApplyButton(false)
        slideUpAnimation(binding!!.llEditor)

        val prefs = AppPrefs
        fontIndex = prefs.watermarkFont

        binding!!.etWatermark.setText(prefs.watermarkText)
        binding!!.etWatermark.setTextColor(prefs.waterTextColor)
        // A seek bar change calls onProgressChanged, so the preview alpha follows the saved
        // opacity.
        binding!!.seekBarOpacity.setProgress(prefs.watermarkOpacity)

        binding!!.llFontSize.setBackgroundResource(R.drawable.bg_checkbox)
        binding!!.llTextStyle.setBackgroundResource(R.drawable.bg_checkbox)
        binding!!.llTextOpacity.setBackgroundResource(R.drawable.bg_checkbox)
        binding!!.ivFontSize.setColorFilter(
            ContextCompat.getColor(this, R.color.black),
            PorterDuff.Mode.SRC_ATOP
        )
        binding!!.ivTextStyle.setColorFilter(
            ContextCompat.getColor(this, R.color.black),
            PorterDuff.Mode.SRC_ATOP
        )
        binding!!.ivTextOpacity.setColorFilter(
            ContextCompat.getColor(this, R.color.black),
            PorterDuff.Mode.SRC_ATOP
        )
    }

    /**
     * The name is a fixed prefix plus the DateUtils.format output for the given pattern. The
     * export takes whatever bitmaps holds at the time of the click.
     */
    private fun onSaveClick(view: View) {
        exportPdfToDownloads(
            "Doc_Watermark${DateUtils.format("_ddMMHHmmss")}",
            bitmaps,
            "save",
            this,
            SaveCallback(this)
        )
    }

    // ─────────────────────────────────────────────────────────────────
    // Back press
    // ─────────────────────────────────────────────────────────────────

    override fun onBackPressed() {
        if (binding!!.llEditor.visibility == View.VISIBLE) {
            hideSoftKeyboard(binding!!.etWatermark)
            binding!!.rvFonts.visibility = View.GONE
            updateApplyButton(true)
            binding!!.llTextStylePanel.visibility = View.GONE
            binding!!.llTextOpacityPanel.visibility = View.GONE
            binding!!.llEditor.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    // ─────────────────────────────────────────────────────────────────
    // Click dispatcher
    // ─────────────────────────────────────────────────────────────────

    override fun onClick(view: View) {
        // Each tab branch shows one panel and marks its tab with bg_gradiant_trgl and a white
        // icon; the other tabs go back to bg_checkbox with black icons.
        when (view.getId()) {
            R.id.ll_text_style -> {
                binding!!.rvFonts.visibility = View.GONE
                binding!!.llTextStylePanel.visibility = View.VISIBLE
                binding!!.llTextOpacityPanel.visibility = View.GONE
                binding!!.llFontSize.setBackgroundResource(R.drawable.bg_checkbox)
                binding!!.llTextStyle.setBackgroundResource(R.drawable.bg_gradiant_trgl)
                binding!!.llTextOpacity.setBackgroundResource(R.drawable.bg_checkbox)
                binding!!.ivFontSize.setColorFilter(
                    ContextCompat.getColor(this, R.color.black),
                    PorterDuff.Mode.SRC_ATOP
                )
                binding!!.ivTextStyle.setColorFilter(
                    ContextCompat.getColor(this, R.color.white),
                    PorterDuff.Mode.SRC_ATOP
                )
                binding!!.ivTextOpacity.setColorFilter(
                    ContextCompat.getColor(this, R.color.black),
                    PorterDuff.Mode.SRC_ATOP
                )
            }

            R.id.ll_font_size -> {
                // The horizontal font list and its adapter are built again on every tap of this
                // tab.
                binding!!.rvFonts.setHasFixedSize(true)
                binding!!.rvFonts.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                fontAdapter = WatermarkFontAdapter(
                    this,
                    getWatermarkFontIds(),
                    object : WatermarkFontAdapter.OnFontSelectedListener {
                        override fun onFontSelected(i: Int) {
                            // The selected value is passed to ResourcesCompat.getFont, so it is a
                            // font resource id. It starts as the saved font each time the editor opens.
                            fontIndex = i
                            binding!!.etWatermark.setTypeface(
                                ResourcesCompat.getFont(
                                    this@ActWaterMarkList,
                                    i
                                )
                            )
                        }
                    })
                binding!!.rvFonts.adapter = fontAdapter
                binding!!.rvFonts.visibility = View.VISIBLE
                binding!!.llTextStylePanel.visibility = View.GONE
                binding!!.llTextOpacityPanel.visibility = View.GONE
                binding!!.llFontSize.setBackgroundResource(R.drawable.bg_gradiant_trgl)
                binding!!.llTextStyle.setBackgroundResource(R.drawable.bg_checkbox)
                binding!!.llTextOpacity.setBackgroundResource(R.drawable.bg_checkbox)
                binding!!.ivFontSize.setColorFilter(
                    ContextCompat.getColor(this, R.color.white),
                    PorterDuff.Mode.SRC_ATOP
                )
                binding!!.ivTextStyle.setColorFilter(
                    ContextCompat.getColor(this, R.color.black),
                    PorterDuff.Mode.SRC_ATOP
                )
                binding!!.ivTextOpacity.setColorFilter(
                    ContextCompat.getColor(this, R.color.black),
                    PorterDuff.Mode.SRC_ATOP
                )
            }

            R.id.ll_text_opacity -> {
                binding!!.rvFonts.visibility = View.GONE
                binding!!.llTextStylePanel.visibility = View.GONE
                binding!!.llTextOpacityPanel.visibility = View.VISIBLE
                binding!!.llFontSize.setBackgroundResource(R.drawable.bg_checkbox)
                binding!!.llTextStyle.setBackgroundResource(R.drawable.bg_checkbox)
                binding!!.llTextOpacity.setBackgroundResource(R.drawable.bg_gradiant_trgl)
                binding!!.ivFontSize.setColorFilter(
                    ContextCompat.getColor(this, R.color.black),
                    PorterDuff.Mode.SRC_ATOP
                )
                binding!!.ivTextStyle.setColorFilter(
                    ContextCompat.getColor(this, R.color.black),
                    PorterDuff.Mode.SRC_ATOP
                )
                binding!!.ivTextOpacity.setColorFilter(
                    ContextCompat.getColor(this, R.color.white),
                    PorterDuff.Mode.SRC_ATOP
                )
            }

            R.id.ib_right -> {
                // The confirm branch needs non-empty text; with empty text only the toast appears
                // and the editor stays open.
                if (binding!!.etWatermark.getText().toString().length > 0) {

                    binding!!.rvFonts.visibility = View.GONE
                    binding!!.llTextStylePanel.visibility = View.GONE
                    binding!!.llTextOpacityPanel.visibility = View.GONE

                    val watermarkText = binding!!.etWatermark.getText().toString()
                    val fontColor = binding!!.etWatermark.getCurrentTextColor()
                    val opacity = binding!!.seekBarOpacity.getProgress()

                    // Pages are rendered first, then the same four values are stored so
                    // loadSavedWatermark can reapply them on the next start.
                    renderWatermarks(watermarkText, fontIndex, fontColor, opacity)

                    val prefs = AppPrefs
                    prefs.watermarkText = watermarkText
                    prefs.watermarkFont = fontIndex
                    prefs.waterTextColor = fontColor
                    prefs.watermarkOpacity = opacity


                    slideDownAnimation(binding!!.llEditor)
                    hideSoftKeyboard(binding!!.etWatermark)
                    setEmptyState(false)
                } else {
                    Toast.makeText(
                        getApplicationContext(),
                        "Please Enter Text",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Closes the editor without rendering or storing anything, so save stays disabled as
            // openTextEditor left it.
            R.id.ll_clear_watermark -> {
                binding!!.rvFonts.visibility = View.GONE
                binding!!.llTextStylePanel.visibility = View.GONE
                binding!!.llTextOpacityPanel.visibility = View.GONE
                slideDownAnimation(binding!!.llEditor)
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────
    // SeekBar callbacks
    // ─────────────────────────────────────────────────────────────────

    override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
        if (seekBar.getId() == R.id.seek_bar_opacity) {
            // Progress maps to view alpha by dividing by 255. For example, 128 gives about 0.50
            // and 255 gives 1.0.
            binding!!.etWatermark.setAlpha(i.toFloat() / 255.0f)
        }
    }

    /**
     * Only progress changes matter, so the touch callbacks do nothing.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
