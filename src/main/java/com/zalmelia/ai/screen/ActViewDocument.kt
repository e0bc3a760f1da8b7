/*
 * Shows a group's saved pages in a ViewPager and runs a tool on the page being shown. showPages
 * reloads the pages from the database and installs a new adapter. Tools that change files (rotate,
 * signature, delete) call it afterwards so that the change appears. The pager's current position
 * picks the page for each tool. The tool row is built in code from a fixed list, with a signature
 * button added in front when the intent carries CS_SIGN.
 */
package com.zalmelia.ai.screen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import app.adapter.PhotoPagerAdapter
import app.dialogs.ActivityHelper
import app.dialogs.DateUtils
import files.openFile
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import com.zalmelia.ai.data_models.DocumentToolsModel
import com.zalmelia.ai.data_models.SavedDocumentTypeModel
import java.io.File
import java.io.FileOutputStream

/** A group's pages full-screen, with the saved-document tools for the page shown. */
class ActViewDocument : ActBase() {

    private var pager: ViewPager? = null
    private var helper: ActivityHelper? = null
    private var group: String? = null
    /**
     * Replaced on each showPages, so its indices always match the pager's positions.
     */
    private var pages = ArrayList<DBModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_document)
        helper = ActivityHelper(this)
        // The group must be present, because showPages uses it with !!.
        group = intent.getStringExtra("edit_doc_group_name")
        pager = findViewById(R.id.document_pager)
        findViewById<View>(R.id.document_back).setOnClickListener { onBackPressed() }

        val tools = findViewById<LinearLayout>(R.id.document_tools)
        for (tool in listOf(
            DocumentToolsModel(R.drawable.tool_edit, SavedDocumentTypeModel.EDIT, getString(R.string.edit_text)),
            DocumentToolsModel(R.drawable.tool_pdf, SavedDocumentTypeModel.OPENPDF, getString(R.string.open_pdf)),
            DocumentToolsModel(R.drawable.tool_text, SavedDocumentTypeModel.ImageToText, getString(R.string.extract_text)),
            DocumentToolsModel(R.drawable.tool_note, SavedDocumentTypeModel.NOTE, getString(R.string.note)),
            DocumentToolsModel(R.drawable.tool_rotate, SavedDocumentTypeModel.ROTATE, getString(R.string.rotate)),
            DocumentToolsModel(R.drawable.ic_share, SavedDocumentTypeModel.SHARE, getString(R.string.share)),
            DocumentToolsModel(R.drawable.tool_delete, SavedDocumentTypeModel.DELETE, getString(R.string.delete))
        )) {
            tools.addView(TextView(this).apply {
                text = tool.icon_name
                setPadding(24, 24, 24, 24)
                setTextColor(getColor(R.color.white))
                setCompoundDrawablesWithIntrinsicBounds(0, tool.saved_tool_icon, 0, 0)
                // Each button runs its own tool on whichever page is shown when it is tapped.
                setOnClickListener { useTool(tool.savedToolType) }
            })
        }
        if (intent.hasExtra("CS_SIGN")) {
            tools.addView(TextView(this).apply {
                text = getString(R.string.place_signature)
                setPadding(24, 24, 24, 24)
                setTextColor(getColor(R.color.white))
                setOnClickListener { chooseSignature() }
            }, 0)
        }
        // Opens at the page given by the caller, or the first page.
        showPages(intent.getIntExtra("position", 0))
    }

    /** The saved signatures, newest first; the chosen one goes onto the page shown. */
    private fun chooseSignature() {
        // Signature images are sorted by file name in descending order; a missing folder gives an
        // empty list.
        val signatures = File(getExternalFilesDir(null), "Signature").listFiles()?.sortedByDescending { it.name }.orEmpty()
        if (signatures.isEmpty()) {
            Toast.makeText(this, R.string.no_signatures, Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.place_signature)
            .setItems(Array(signatures.size) { getString(R.string.signature_number, it + 1) }) { _, which ->
                placeSignature(signatures[which])
            }
            .show()
    }

    /** Draws the signature in the page's bottom-right corner, a third of its width, and saves the page. */
    private fun placeSignature(signature: File) {
        val position = pager!!.currentItem
        val page = pages[position]
        // A mutable copy is needed because Canvas can only draw into a mutable bitmap.
        val image = BitmapFactory.decodeFile(page.group_doc_img)?.copy(Bitmap.Config.ARGB_8888, true) ?: return
        val sign = BitmapFactory.decodeFile(signature.path) ?: return
        val width = image.width / 3
        // Keeps the signature's proportions. Example: on a 1200-wide page a 600x200 signature
        // becomes 400 wide and 200*400/600=133 high, with a margin of 60, so it spans x 740 to
        // 1140.
        val height = sign.height * width / sign.width
        val margin = image.width / 20
        Canvas(image).drawBitmap(sign, null,
            Rect(image.width - width - margin, image.height - height - margin, image.width - margin, image.height - margin), null)
        // Overwrites the page's image file.
        FileOutputStream(page.group_doc_img).use { image.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // Reloads so the pager shows the signed image and stays on the same page.
        showPages(position)
    }

    private fun showPages(position: Int) {
        pages = helper!!.getGroupDocs(group!!)
        pager!!.adapter = PhotoPagerAdapter(this, pages)
        pager!!.currentItem = position
    }

    private fun useTool(tool: SavedDocumentTypeModel) {
        val position = pager!!.currentItem
        // Does nothing when no page is at the current position.
        val page = pages.getOrNull(position) ?: return
        when (tool) {
            // The editor finds the page's file from the group and document name.
            SavedDocumentTypeModel.EDIT -> startActivity(Intent(this, ActToolsDocument::class.java).apply {
                putExtra("TAG", "SavedDocumentActivity")
                putExtra("scan_doc_group_name", group)
                putExtra("current_doc_name", page.group_doc_name)
            })
            SavedDocumentTypeModel.OPENPDF -> {
                val image = BitmapFactory.decodeFile(page.group_doc_img) ?: return
                // Writes a one-page PDF named after the page, then opens it.
                makePdfInDownloads(page.group_doc_name!!, arrayListOf(image), null, this)
                val pdf = downloadsFile("${page.group_doc_name}.pdf")
                openFile(getFileUri(pdf.path, this), this)
            }
            SavedDocumentTypeModel.ImageToText -> {
                // Hands the page image to ActTextExtract through DateUtils.currentBitmap.
                DateUtils.currentBitmap = BitmapFactory.decodeFile(page.group_doc_img)
                startActivity(Intent(this, ActTextExtract::class.java).putExtra("group_name", group))
            }
            SavedDocumentTypeModel.NOTE -> startActivity(Intent(this, ActDocNote::class.java).apply {
                putExtra("group_name", group)
                putExtra("current_doc_name", page.group_doc_name)
                putExtra("note", page.group_doc_note)
            })
            SavedDocumentTypeModel.ROTATE -> {
                val image = BitmapFactory.decodeFile(page.group_doc_img) ?: return
                // Rotates by 90 degrees, so the width and height swap.
                val rotated = Bitmap.createBitmap(image, 0, 0, image.width, image.height, Matrix().apply { postRotate(90f) }, true)
                // Overwrites the page's image file with the rotated image.
                FileOutputStream(page.group_doc_img).use { rotated.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                showPages(position)
            }
            SavedDocumentTypeModel.SHARE -> startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                type = "image/jpeg"
                putExtra(Intent.EXTRA_STREAM, getFileUri(page.group_doc_img, this@ActViewDocument))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }, getString(R.string.share)))
            SavedDocumentTypeModel.DELETE -> {
                // The user id is passed with its spaces removed.
                helper!!.addToTrash(ActivityHelper.userId!!.replace(" ", ""), page)
                // Deleting the only page closes the screen. Otherwise the previous page is shown;
                // for example, deleting position 2 shows position 1, and deleting position 0 stays
                // at 0.
                if (pages.size == 1) finish() else showPages(maxOf(0, position - 1))
            }
            else -> {}
        }
    }
}
