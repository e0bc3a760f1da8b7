/*
 * Edits one saved page. It finds the page by group and document name and shows it. The user can
 * lay a text overlay on it with a chosen font and colour, or tint the page with a colour preset.
 * Saving renders the visible frame back into the page's image file. The tool, colour and font
 * strips are horizontal lists whose adapters call back into this activity through onToolSelected,
 * onColorSelected and applyFont. The text sheet's listeners call addText or updateText and
 * showTools. The static instance points at this activity from onCreate until its own onDestroy.
 */
package com.zalmelia.ai.screen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ColorPickerAdapter
import app.adapter.FontAdapter
import app.adapter.ToolAdapter
import app.dialogs.ActivityHelper
import app.dialogs.DateUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.EditDocumentTypeModel
import java.io.FileOutputStream

/**
 * The page editor that the crop screen opens: a text overlay (font and colour of the text sheet),
 * colour presets for the page, and saving the edited page back over its image.
 */
class ActToolsDocument : ActBase(), ToolAdapter.ToolListener {

    var documentName = ""
    private var pagePath: String? = null
    private var pageView: ImageView? = null
    private var overlay: TextView? = null
    private var textStyle: Typeface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_tools_document)
        // Set so that other classes can reach the live editor; onDestroy clears it.
        instance = this
        val group = intent.getStringExtra("scan_doc_group_name")
        val name = intent.getStringExtra("current_doc_name")
        // Takes the first page in the group whose name matches; with no match the path stays null.
        pagePath = ActivityHelper(this).getGroupDocs(group!!).firstOrNull { it.group_doc_name == name }?.group_doc_img
        val page = BitmapFactory.decodeFile(pagePath)
        // The decoded page is also shared through DateUtils.iconBitmap.
        DateUtils.iconBitmap = page
        pageView = findViewById(R.id.tools_page)
        pageView!!.setImageBitmap(page)
        overlay = findViewById(R.id.tools_overlay)

        findViewById<RecyclerView>(R.id.tools_list).apply {
            layoutManager = LinearLayoutManager(this@ActToolsDocument, LinearLayoutManager.HORIZONTAL, false)
            adapter = ToolAdapter(this@ActToolsDocument)
        }
        findViewById<RecyclerView>(R.id.tools_colors).apply {
            layoutManager = LinearLayoutManager(this@ActToolsDocument, LinearLayoutManager.HORIZONTAL, false)
            adapter = ColorPickerAdapter(this@ActToolsDocument)
        }
        // Font files come from the assets folder "font"; if that list is null, the font strip is
        // empty.
        val fonts = listAssetFiles("font") ?: ArrayList()
        fonts.sortWith(ActToolsDocumentNameComparator())
        findViewById<RecyclerView>(R.id.tools_fonts).apply {
            layoutManager = LinearLayoutManager(this@ActToolsDocument, LinearLayoutManager.HORIZONTAL, false)
            adapter = FontAdapter(this@ActToolsDocument, fonts)
        }
        getCloseIcon()!!.setOnClickListener { confirmLeave() }
        findViewById<View>(R.id.tools_save).setOnClickListener { savePage() }
        getOkView()!!.setOnClickListener { showTools() }
        // Cancel hides the text overlay before bringing the tools back.
        getCancelView()!!.setOnClickListener { overlay!!.visibility = View.GONE; showTools() }
        // Reopens the text sheet in update mode, filled with the current text.
        getSecondaryView()!!.setOnClickListener { showTextSheet(true) }
    }

    override fun onDestroy() {
        // Clears only when instance is still this activity, so a newer editor's reference is kept.
        if (instance === this) instance = null
        super.onDestroy()
    }

    fun getInputPanel(): View? = findViewById(R.id.tools_input_panel)
    fun getCancelView(): View? = findViewById(R.id.tools_cancel)
    fun getOkView(): View? = findViewById(R.id.tools_ok)
    fun getSecondaryView(): View? = findViewById(R.id.tools_edit_text)
    fun getMainToolsView(): View? = findViewById(R.id.tools_list)
    fun getCloseIcon(): View? = findViewById(R.id.tools_close)

    fun getTextStyle(): Typeface? = textStyle

    /** Ends work on the text: its panel slides down and the tools and close icon are back. */
    private fun showTools() {
        getMainToolsView()!!.visibility = View.VISIBLE
        getCloseIcon()!!.visibility = View.VISIBLE
        slideDownAnimation(getInputPanel())
    }

    override fun onToolSelected(type: EditDocumentTypeModel) = showTextSheet(false)

    /** The sheet where the overlay's text is typed: new ([update] false) or changed. */
    private fun showTextSheet(update: Boolean) {
        val sheet = BottomSheetDialog(this, R.style.BottomSheetNoAnimationDialog)
        sheet.setContentView(layoutInflater.inflate(R.layout.sheet_overlay_text, null))
        val text = sheet.findViewById<EditText>(R.id.overlay_input)!!
        // In update mode the field starts with the overlay's current text.
        if (update) text.setText(documentName)
        val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        text.setOnClickListener(ActToolsDocumentFocusListener(text))
        sheet.findViewById<View>(R.id.overlay_ok)!!.setOnClickListener(ActToolsDocumentConfirmListener(text, keyboard, update, this, sheet))
        sheet.findViewById<View>(R.id.overlay_close)!!.setOnClickListener(ActToolsDocumentCloseListener(keyboard, text, this, sheet))
        sheet.show()
    }

    /**
     * Adding and updating the overlay are the same step.
     */
    fun addText(color: Int, act: ActToolsDocument?, style: Typeface?) = updateText(color, act, style)

    fun updateText(color: Int, act: ActToolsDocument?, style: Typeface?) {
        overlay!!.text = documentName
        overlay!!.setTextColor(color)
        overlay!!.typeface = style
        overlay!!.visibility = View.VISIBLE
        // Closing the text sheet hides the text's controls; text on the page brings them back.
        for (control in listOf(getCancelView(), getOkView(), getSecondaryView())) control!!.visibility = View.VISIBLE
    }

    fun applyFont(typeface: Typeface) {
        textStyle = typeface
        overlay!!.typeface = typeface
    }

    fun onColorSelected(index: Int) {
        // The index selects one of DateUtils.colorFilters; the filter changes only the view until
        // savePage draws it into the file.
        pageView!!.colorFilter = DateUtils.colorFilters[index]
    }

    private fun confirmLeave() {
        AlertDialog.Builder(this)
            .setMessage(R.string.discard_changes)
            .setPositiveButton(R.string.yes) { _, _ -> finish() }
            .setNegativeButton(android.R.string.cancel, ActToolsDocumentNoOpListener())
            .show()
    }

    /** Draws the page as shown (colour preset and text) over its image file, at the image's own size. */
    private fun savePage() {
        val page = pageView!!.drawable
        // The bitmap takes the drawable's own pixel size, not the size the view shows it at.
        val bitmap = Bitmap.createBitmap(page.intrinsicWidth, page.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The frame drawn with the page's fit on screen undone, so that the page fills the image.
        canvas.concat(Matrix().also { pageView!!.imageMatrix.invert(it) })
        findViewById<View>(R.id.tools_frame).draw(canvas)
        // Overwrites the page's image file at JPEG quality 100 and closes the editor.
        FileOutputStream(pagePath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        finish()
    }

    companion object {
        var instance: ActToolsDocument? = null
    }
}
