package com.zalmelia.ai.screen

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MainGroupAdapter
import app.adapter.TagAdapter
import app.dialogs.ActivityHelper
import app.dialogs.AppPrefs
import app.dialogs.TagDialogs
import app.dialogs.TourOverlay
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalmelia.ai.MyApplications
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import com.zalmelia.ai.data_models.TagsModel

/**
 * The main screen: the document groups (grid or list, filtered by tag), their selection, and the
 * way to every other screen.
 */
class ActMain : ActBase(), TagAdapter.TagListener {

    var database: ActivityHelper? = null
    var documentAdapter: MainGroupAdapter? = null
    var selectedDocs: MutableList<DBModel> = ArrayList()
    var selectedCount = 0
    var selectedTagIndex = 0

    private var tagAdapter: TagAdapter? = null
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

        viewModeButton!!.setOnClickListener {
            val mode = if (viewMode() == "Grid") "List" else "Grid"
            getSharedPreferences("mypref", 0).edit().putString("ViewMode", mode).apply()
            reloadDocuments()
        }
        findViewById<View>(R.id.clear_selection).setOnClickListener { clearSelection() }

        loadTags()
        reloadDocuments()

        if (!AppPrefs.isShowCase) {
            val steps = listOf(findViewById<View>(R.id.tag_list), viewModeButton!!)
            groupList!!.post {
                TourOverlay(this).start2(
                    steps,
                    listOf(getString(R.string.tour_tags), getString(R.string.tour_view_mode)),
                    listOf(R.drawable.ic_sign_step, R.drawable.ic_lock_step)
                )
            }
        }
    }

    private fun viewMode(): String = getSharedPreferences("mypref", 0).getString("ViewMode", "Grid")!!

    private fun loadTags() {
        tags.clear()
        tags.addAll(TagDialogs.loadTags(this))
        if (selectedTagIndex !in tags.indices) selectedTagIndex = 0
        tagAdapter!!.setSelectedPosition(selectedTagIndex)
    }

    /** Reads the groups again, keeps those of the chosen tag (the first tag shows all). */
    fun reloadDocuments() {
        loadTags()
        val tagName = tags.getOrNull(selectedTagIndex)?.tagName
        val rows = ArrayList<DBModel?>()
        rows.add(null)
        for (group in database!!.getAllGroups()) {
            if (group.group_name!!.contains(ActivityHelper.excludedGroupName)) continue
            if (selectedTagIndex > 0 && group.group_tag != tagName) continue
            rows.add(group)
        }
        selectedDocs.clear()
        selectedCount = 0
        updateSelectionIcon()

        val mode = viewMode()
        viewModeButton!!.setImageResource(if (mode == "Grid") R.drawable.ic_view_list else R.drawable.ic_view_grid)
        groupList!!.layoutManager = if (mode == "Grid") {
            GridLayoutManager(this, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) = if (position == 0) 2 else 1
                }
            }
        } else {
            LinearLayoutManager(this)
        }
        documentAdapter = MainGroupAdapter(this, rows, mode)
        groupList!!.adapter = documentAdapter
        emptyView!!.visibility = if (rows.size > 1) View.GONE else View.VISIBLE
    }

    /** Reloads the list after a change made in a sheet. */
    inner class RefreshTask : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? = null
        override fun onPostExecute(result: Void?) = reloadDocuments()
    }

    override fun onAddClicked() {
        TagDialogs.showNewTagSheet(this, object : TagDialogs.TagListener {
            override fun onTagAdded(tag: String) {}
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
        val model = documentAdapter!!.arrayList[position] ?: return
        if (model.isSelected) {
            model.isSelected = false
            selectedDocs.remove(model)
            selectedCount--
        } else {
            model.isSelected = true
            selectedDocs.add(model)
            selectedCount++
        }
        documentAdapter!!.replaceItem(model, position)
        updateSelectionIcon()
    }

    private fun clearSelection() {
        for (model in selectedDocs) model.isSelected = false
        selectedDocs.clear()
        selectedCount = 0
        documentAdapter?.notifyDataSetChanged()
        updateSelectionIcon()
    }

    fun updateSelectionIcon() {
        selectionBar!!.visibility = if (selectedCount > 0) View.VISIBLE else View.GONE
        selectionText!!.text = getString(R.string.selected_count, selectedCount)
    }

    fun toggleFavoriteDocument(model: DBModel, position: Int) {
        val id = model.id.toString()
        if (isFavorite(id, this)) removeFavorite(id, this) else addFavorite(id, this)
        documentAdapter!!.replaceItem(model, position)
    }

    /** What a tap on a group offers. */
    fun showGroupOptionsSheet(model: DBModel, name: String?) {
        showGroupDetailsSheet(model, name!!, model.group_date, documentAdapter!!.arrayList.indexOf(model))
    }

    /** The group's name, date and tag, with rename and tag. */
    fun showGroupDetailsSheet(model: DBModel, name: String, date: String?, position: Int) {
        val sheet = BottomSheetDialog(this, R.style.BottomSheetNoAnimationDialog)
        sheet.setContentView(layoutInflater.inflate(R.layout.sheet_group_details, null))
        sheet.findViewById<TextView>(R.id.details_name)!!.text = name
        sheet.findViewById<TextView>(R.id.details_date)!!.text = date
        sheet.findViewById<TextView>(R.id.details_tag)!!.text = model.group_tag
        sheet.findViewById<View>(R.id.details_rename)!!.setOnClickListener {
            sheet.dismiss()
            showRenameSheet(model)
        }
        sheet.findViewById<View>(R.id.details_tag_button)!!.setOnClickListener {
            sheet.dismiss()
            TagDialogs.showAddTagSheet(this, name, RenameCallback(this, model.id.toString()))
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

    fun confirmAndOpenGroup(model: DBModel, name: String, date: String?) {
        showGroupDetailsSheet(model, name, date, documentAdapter!!.arrayList.indexOf(model))
    }

    companion object {
        /** The context that toasts are shown with. */
        val appContext: Context
            get() = MyApplications.appContext
    }
}
