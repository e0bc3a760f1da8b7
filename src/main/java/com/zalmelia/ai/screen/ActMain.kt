/*
 * Lists the document groups as a grid or a list, filtered by the chosen tag. It tracks which
 * groups are selected and opens the other screens and the per-group sheets. reloadDocuments is the
 * central step: it reloads the tags, rebuilds the rows with a null header at position 0, resets
 * the selection and installs a fresh adapter and layout manager. Tag clicks, view-mode switches,
 * settings results and onRestart all go through it. Selecting, opening, extracting text from and
 * exporting a locked group each pass through showVerifyPinDialog with the group's PIN and
 * biometric flag. Copy and move hand the first selected group to their screens through the static
 * selectedGroup.
 */
package com.zalmelia.ai.screen

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MainGroupAdapter
import app.adapter.TagAdapter
import app.dialogs.ActivityHelper
import app.dialogs.AppPrefs
import app.dialogs.DateUtils
import app.dialogs.PinDialog
import app.dialogs.PinSetupDialog
import app.dialogs.TagDialogs
import app.dialogs.TourOverlay
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalmelia.ai.MyApplications
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import com.zalmelia.ai.data_models.TagsModel
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The main screen: the document groups (grid or list, filtered by tag), their selection, and the
 * way to every other screen.
 */
class ActMain : ActBase(), TagAdapter.TagListener {

    /**
     * Created in onCreate; the methods below use it with !!, so they must run after that.
     */
    var database: ActivityHelper? = null
    var documentAdapter: MainGroupAdapter? = null
    /**
     * Kept in step with selectedCount by toggleSelection, clearSelection and reloadDocuments.
     */
    var selectedDocs: MutableList<DBModel> = ArrayList()
    var selectedCount = 0
    /**
     * Index into tags, where 0 shows every group; loadTags resets it to 0 when it falls outside
     * the list.
     */
    var selectedTagIndex = 0

    private var tagAdapter: TagAdapter? = null
    /**
     * The same list object is handed to TagAdapter and refilled in place, so the adapter always
     * sees the current tags.
     */
    private var tags = ArrayList<TagsModel?>()
    private var groupList: RecyclerView? = null
    private var emptyView: View? = null
    private var selectionBar: View? = null
    private var selectionText: TextView? = null
    private var viewModeButton: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_main)
        database = ActivityHelper(this)

        groupList = findViewById(R.id.group_list)
        emptyView = findViewById(R.id.empty_view)
        selectionBar = findViewById(R.id.selection_bar)
        selectionText = findViewById(R.id.selection_text)
        viewModeButton = findViewById(R.id.view_mode_button)

        val tagList = findViewById<RecyclerView>(R.id.tag_list)
        tagList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        tagAdapter = TagAdapter(this, tags, this)
        tagList.adapter = tagAdapter

        // The mode is flipped in preferences and the whole list is rebuilt, because both the
        // layout manager and the adapter depend on it.
        viewModeButton!!.setOnClickListener {
            val mode = if (viewMode() == "Grid") "List" else "Grid"
            getSharedPreferences("mypref", MODE_PRIVATE).edit().putString("ViewMode", mode).apply()
            reloadDocuments()
        }
        findViewById<View>(R.id.clear_selection).setOnClickListener { clearSelection() }
        findViewById<View>(R.id.favourites_button).setOnClickListener {
            startActivity(Intent(this, ActFavorites::class.java))
        }
        findViewById<View>(R.id.settings_button).setOnClickListener {
            startActivityForResult(Intent(this, ActSetting::class.java), settingsRequestCode)
        }
        findViewById<View>(R.id.scan_button).setOnClickListener {
            // The chosen tag's name goes to the scan flow, or null when there are no tags.
            DateUtils.category = tags.getOrNull(selectedTagIndex)?.tagName
            startActivity(Intent(this, ActClickNewDocument222::class.java))
        }
        findViewById<View>(R.id.copy_selected).setOnClickListener { openWithSelected(ActCopyFiles::class.java) }
        findViewById<View>(R.id.move_selected).setOnClickListener { openWithSelected(ActMoveFiles::class.java) }

        reloadDocuments()

        // The tour of the tag list and the view-mode button runs while AppPrefs.isShowCase is
        // false.
        if (!AppPrefs.isShowCase) {
            val steps = listOf(findViewById<View>(R.id.tag_list), viewModeButton!!)
            // Posted so that the overlay starts after the views have been laid out.
            groupList!!.post {
                TourOverlay(this).start(
                    steps,
                    listOf(getString(R.string.tour_tags), getString(R.string.tour_view_mode)),
                    listOf(R.drawable.ic_sign_step, R.drawable.ic_lock_step)
                )
            }
        }
    }

    /**
     * Defaults to "Grid", so the !! never fails.
     */
    private fun viewMode(): String = getSharedPreferences("mypref", MODE_PRIVATE).getString("ViewMode", "Grid")!!

    private fun loadTags() {
        tags.clear()
        tags.addAll(TagDialogs.loadTags(this))
        // Example: if index 3 was chosen and only 2 tags remain, the index returns to 0.
        if (selectedTagIndex !in tags.indices) selectedTagIndex = 0
        tagAdapter!!.setSelectedPosition(selectedTagIndex)
    }

    /** Reads the groups again, keeps those of the chosen tag (the first tag shows all). */
    fun reloadDocuments() {
        loadTags()
        val tagName = tags.getOrNull(selectedTagIndex)?.tagName
        // New groups made elsewhere, such as by ActEditID, take this tag as their default.
        DateUtils.defaultGroupTag = tagName
        val rows = ArrayList<DBModel?>()
        // The null row at position 0 is a header; the grid layout below gives it both columns.
        rows.add(null)
        for (group in database!!.getAllGroups()) {
            // Groups whose name contains the excluded name are never listed; a null group name
            // would throw here.
            if (group.group_name!!.contains(ActivityHelper.excludedGroupName)) continue
            // With the first tag chosen every group passes; otherwise only exact tag matches do.
            if (selectedTagIndex > 0 && group.group_tag != tagName) continue
            rows.add(group)
        }
        // The rows are new models from the database, so any earlier selection no longer applies.
        selectedDocs.clear()
        selectedCount = 0
        updateSelectionIcon()

        val mode = viewMode()
        viewModeButton!!.setImageResource(if (mode == "Grid") R.drawable.ic_view_list else R.drawable.ic_view_grid)
        groupList!!.layoutManager = if (mode == "Grid") {
            GridLayoutManager(this, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Position 0 is the header and takes both spans; each group takes one.
                    override fun getSpanSize(position: Int) = if (position == 0) 2 else 1
                }
            }
        } else {
            LinearLayoutManager(this)
        }
        documentAdapter = MainGroupAdapter(this, rows, mode)
        groupList!!.adapter = documentAdapter
        // More than one row means at least one group besides the header.
        emptyView!!.visibility = if (rows.size > 1) View.GONE else View.VISIBLE
    }

    /** Reloads the list after a change made in a sheet. */
    inner class RefreshTask : AsyncTask<Void, Void, Void>() {
        /**
         * Nothing runs in the background; the task only defers reloadDocuments to the main thread
         * when it completes.
         */
        override fun doInBackground(vararg params: Void?): Void? = null
        override fun onPostExecute(result: Void?) = reloadDocuments()
    }

    override fun onAddClicked() {
        TagDialogs.showNewTagSheet(this, object : TagDialogs.TagListener {
            override fun onTagAdded(tag: String) {}
            // Tag changes made in the sheet refresh only the tag strip; the group list keeps its
            // current filter.
            override fun onTagsChanged() = loadTags()
        })
    }

    override fun onTagClicked(selectedItem: TagsModel, position: Int) {
        selectedTagIndex = position
        reloadDocuments()
    }

    fun hasSelection(): Boolean = selectedCount > 0

    /** Selects or unselects the group at [position] of the list. */
    fun toggleSelection(position: Int) {
        // The header row is null and is ignored.
        val model = documentAdapter!!.arrayList[position] ?: return
        // Unselecting needs no PIN and takes effect at once.
        if (model.isSelected) {
            model.isSelected = false
            selectedDocs.remove(model)
            selectedCount--
        } else {
            // Selecting returns here without changing the model, the list or the counter; any
            // change happens in SelectionCallback after the PIN check.
            PinSetupDialog.showVerifyPinDialog(this, model.group_pin!!, model.biometric!!, SelectionCallback(model, this, position))
            return
        }
        documentAdapter!!.replaceItem(model, position)
        updateSelectionIcon()
    }

    private fun clearSelection() {
        // The flags are cleared on the models themselves, so the adapter redraws the rows as
        // unselected.
        for (model in selectedDocs) model.isSelected = false
        selectedDocs.clear()
        selectedCount = 0
        documentAdapter?.notifyDataSetChanged()
        updateSelectionIcon()
    }

    /** Copy or move: the first selected group, whole. */
    private fun openWithSelected(screen: Class<*>) {
        // Does nothing when no group is selected; with several selected, only the first is used.
        selectedGroup = selectedDocs.firstOrNull() ?: return
        startActivity(Intent(this, screen))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from settings reloads the list.
        if (requestCode == settingsRequestCode && resultCode == RESULT_OK) reloadDocuments()
    }

    override fun onResume() {
        super.onResume()
        // From the main screen (and the tools reached from it) new pages make a new group; an
        // album's Add sets the other mode.
        DateUtils.openMode = "Group"
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads on each return to this screen, so changes made elsewhere appear.
        reloadDocuments()
    }

    fun updateSelectionIcon() {
        selectionBar!!.visibility = if (selectedCount > 0) View.VISIBLE else View.GONE
        selectionText!!.text = getString(R.string.selected_count, selectedCount)
    }

    fun toggleFavoriteDocument(model: DBModel, position: Int) {
        val id = model.id.toString()
        // Favourites are keyed by the group's id as text; each call flips its state.
        if (isFavorite(id, this)) removeFavorite(id, this) else addFavorite(id, this)
        documentAdapter!!.replaceItem(model, position)
    }

    /** What a tap on a group offers: open, lock or unlock, export or share. */
    fun showGroupOptionsSheet(model: DBModel, name: String?) {
        val id = model.id.toString()
        val sheet = BottomSheetDialog(this, R.style.BottomSheetNoAnimationDialog)
        sheet.setContentView(layoutInflater.inflate(R.layout.sheet_group_options, null))
        sheet.findViewById<TextView>(R.id.options_name)!!.text = name
        sheet.findViewById<View>(R.id.options_open)!!.setOnClickListener {
            sheet.dismiss()
            PinSetupDialog.showVerifyPinDialog(this, model.group_pin!!, model.biometric!!, object : PinSetupDialog.SuccessListener {
                override fun onSuccess() =
                    startActivity(Intent(this@ActMain, ActViewDocumentAlbum::class.java).putExtra("current_group", name))
            })
        }
        // An empty PIN means the group is unlocked, so the same button offers either lock or
        // unlock.
        val locked = model.group_pin!!.isNotEmpty()
        sheet.findViewById<TextView>(R.id.options_lock)!!.apply {
            setText(if (locked) R.string.unlock else R.string.lock)
            setOnClickListener {
                sheet.dismiss()
                if (locked) {
                    // Unlocking first asks for the current PIN.
                    PinSetupDialog.showVerifyPinDialog(this@ActMain, model.group_pin!!, model.biometric!!, UnlockCallback(this@ActMain, id))
                } else {
                    // Locking asks for a new PIN.
                    PinSetupDialog.showSetPinDialog(this@ActMain, PinCreatedCallback(this@ActMain, id))
                }
            }
        }
        sheet.findViewById<View>(R.id.options_text)!!.setOnClickListener {
            sheet.dismiss()
            PinSetupDialog.showVerifyPinDialog(this, model.group_pin!!, model.biometric!!, object : PinSetupDialog.SuccessListener {
                override fun onSuccess() {
                    // The group's pages are decoded into the static list that ActTextExtract reads
                    // through getBitmaps in "LIST" mode.
                    bitmaps = pages(name!!)
                    startActivity(Intent(this@ActMain, ActTextExtract::class.java).putExtra("LIST", "LIST").putExtra("group_name", name))
                }
            })
        }
        sheet.findViewById<View>(R.id.options_export)!!.setOnClickListener {
            sheet.dismiss()
            confirmAndOpenGroup(model, name!!, model.group_date)
        }
        sheet.show()
    }

    /** The group's name, date, tag and page count, with rename and tag. */
    fun showGroupDetailsSheet(model: DBModel, name: String, date: String?, position: Int) {
        val sheet = BottomSheetDialog(this, R.style.BottomSheetNoAnimationDialog)
        sheet.setContentView(layoutInflater.inflate(R.layout.sheet_group_details, null))
        sheet.findViewById<TextView>(R.id.details_name)!!.text = name
        sheet.findViewById<TextView>(R.id.details_date)!!.text = date
        sheet.findViewById<TextView>(R.id.details_tag)!!.text = model.group_tag
        sheet.findViewById<TextView>(R.id.details_pages)!!.text =
            getString(R.string.page_count, database!!.getGroupDocs(name).size)
        sheet.findViewById<View>(R.id.details_rename)!!.setOnClickListener {
            sheet.dismiss()
            showRenameSheet(model)
        }
        sheet.findViewById<View>(R.id.details_tag_button)!!.setOnClickListener {
            sheet.dismiss()
            chooseTag(model)
        }
        sheet.show()
    }

    private fun showRenameSheet(model: DBModel) {
        val sheet = BottomSheetDialog(this, R.style.BottomSheetNoAnimationDialog)
        sheet.setContentView(layoutInflater.inflate(R.layout.dialog_rename_group, null))
        val input = sheet.findViewById<EditText>(R.id.rename_input)!!
        input.setText(model.group_name)
        sheet.findViewById<View>(R.id.rename_ok)!!
            .setOnClickListener(DocumentNameClickListener(input, this, model.id.toString(), sheet))
        sheet.show()
    }

    /** One of the tags (sorted by name), or a new one. */
    private fun chooseTag(model: DBModel) {
        // A mutable holder lets RadioCheckListener record the checked tag for the OK button to
        // read.
        val chosen = Ref.ObjectRef<String>()
        // Starts as the current tag, or "" when there is none, so OK with nothing checked writes
        // that value back.
        chosen.element = model.group_tag ?: ""
        val choices = RadioGroup(this)
        for (tag in TagDialogs.loadTags(this).map { it.tagName }.sortedWith(StringComparator())) {
            // Each button gets a unique view id so that the RadioGroup can track which one is
            // checked.
            choices.addView(RadioButton(this).apply { id = View.generateViewId(); text = tag })
        }
        choices.setOnCheckedChangeListener(RadioCheckListener(chosen))
        AlertDialog.Builder(this)
            .setTitle(R.string.set_tag)
            .setView(choices)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                database!!.updateTag(this, model.id.toString(), chosen.element)
                // The group may now leave the filtered list if its new tag differs from the chosen
                // one.
                reloadDocuments()
            }
            .setNeutralButton(R.string.new_tag) { _, _ ->
                TagDialogs.showAddTagSheet(this, model.group_name!!, TagAddedCallback(this, model.id.toString()))
            }
            .setNegativeButton(android.R.string.cancel, NoOpClickListener())
            .show()
    }

    /** A locked group asks for its PIN first; then the PDF dialog (password, share or plain). */
    fun confirmAndOpenGroup(model: DBModel, name: String, date: String?) {
        PinSetupDialog.showVerifyPinDialog(this, model.group_pin!!, model.biometric!!, object : PinSetupDialog.SuccessListener {
            // After the PIN check, PinDialog asks how to export; PasswordDialogCallback handles
            // the choice.
            override fun onSuccess() = PinDialog.showPinDialog(this@ActMain, name, PasswordDialogCallback(this@ActMain, name))
        })
    }

    private fun pages(group: String): ArrayList<Bitmap> {
        val pages = ArrayList<Bitmap>()
        for (doc in database!!.getGroupDocs(group)) {
            // Pages whose file cannot be decoded are skipped, so the PDF may have fewer pages than
            // the group.
            BitmapFactory.decodeFile(doc.group_doc_img)?.let { pages.add(it) }
        }
        return pages
    }

    /** Writes the group as a PDF protected by [password] to Downloads/<app_name>/<fileName>.pdf. */
    fun savePdfOrShare(group: String, action: String, fileName: String, password: String) {
        val pages = pages(group)
        // The password and action are handed on unchanged.
        makePdfWithOptionalPassword(fileName, pages, password, action, this)
        // A group without pages writes no file: only its "no pages" toast shows.
        if (pages.isNotEmpty()) runOnUiThread(ToastRunnable(this))
    }

    /** Writes the group as a plain PDF to Downloads/<app_name>/<group>.pdf. */
    inner class ExportTask(private val group: String) : AsyncTask<Void, Void, Boolean>() {
        /**
         * The pages are decoded and the PDF written on a background thread.
         */
        override fun doInBackground(vararg params: Void?): Boolean {
            val pages = pages(group)
            makePdfInDownloads(group, pages, null, this@ActMain)
            // An empty group reports false, so no toast appears.
            return pages.isNotEmpty()
        }

        override fun onPostExecute(written: Boolean) {
            // onPostExecute already runs on the main thread, so the runnable runs at once.
            if (written) runOnUiThread(ToastRunnable(this@ActMain))
        }
    }

    /** Writes the group's PDF and hands it to a mail app. */
    fun shareDocumentByEmail(group: String) {
        val pages = pages(group)
        makePdfInDownloads(group, pages, null, this)
        // A group with no decodable pages shares nothing.
        if (pages.isEmpty()) return
        // Reads back the file that the export above wrote under the group's name.
        val pdf = downloadsFile("$group.pdf")
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_SUBJECT, group)
            putExtra(Intent.EXTRA_STREAM, getFileUri(pdf.path, this@ActMain))
            // Lets the receiving mail app read the file through the URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(send, getString(R.string.share)))
    }

    companion object {
        /**
         * Request code for the settings screen, checked in onActivityResult.
         */
        private const val settingsRequestCode = 1010

        /** Permission request codes of the tools hub's import and QR tools. */
        const val importRequestCode = 1012
        const val qrRequestCode = 1013

        /** The pages that text extraction pages through ("LIST" mode). */
        private var bitmaps = ArrayList<Bitmap>()

        @JvmStatic
        fun getBitmaps(): ArrayList<Bitmap> = bitmaps

        /** The group (or, from an album, the page) that copy and move start from. */
        var selectedGroup: DBModel? = null

        /** The context that toasts are shown with. */
        val appContext: Context
            get() = MyApplications.appContext
    }
}
