/*
 * Copies either one document or all documents of the selected group into another folder, which is
 * picked from a list or created under a new name. The source is ActMain.selectedGroup, and the
 * MOVE extra picks the mode: "SINGLE" copies that model's own image and note, and anything else
 * copies every document in the group. The folder list comes from ActivityHelper, minus excluded
 * groups and the source itself; picking a folder calls switchToFolderView, which records the
 * target and reveals copyHereButton, and back reverses that. A new folder is created and
 * registered before any document is inserted, and the screen finishes only after a copy reports
 * success.
 */
package com.zalmelia.ai.screen

import app.adapter.CopyFilesAdapter
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import databinding.ActCopyFilesBinding
import app.dialogs.ActivityHelper
import app.dialogs.DateUtils

class ActCopyFiles : ActBase() {

    private var binding: ActCopyFilesBinding? = null
    private var selectedModel: DBModel? = null
    /**
     * Read from the MOVE extra. Only "SINGLE" is checked, so null or any other value means the
     * whole group is copied.
     */
    private var moveMode: String? = ""
    protected var adapter: CopyFilesAdapter? = null
    private var filteredList = ArrayList<DBModel>()
    private var selectedName = ""
    private var folderStore: ActivityHelper? = null
    private var position: Int? = 0
    private var prefs: SharedPreferences? = null
    private var viewMode: String? = null
    /**
     * Set by switchToFolderView; copyHereButton copies into this folder's group_name.
     */
    private var targetModel: DBModel? = null
    private var layoutManager: GridLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActCopyFilesBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        moveMode = intent.getStringExtra("MOVE")
        position = intent.getIntExtra("POS", 0)
        selectedModel = ActMain.selectedGroup
        folderStore = ActivityHelper(this)
        prefs = getSharedPreferences("mypref", MODE_PRIVATE)

        setupRecycler()

        // Group names are looked up with spaces removed, the same way copyGroupDocs queries
        // documents.
        val currentGroupName = selectedModel?.group_name!!.replace(" ", "")
        val itemsToCopy = folderStore!!.getGroupDocs(currentGroupName)

        if (moveMode.equals("SINGLE")) {
            binding?.itemCountText?.text = "1 Item Copied"
        } else {
            binding?.itemCountText?.text = "${itemsToCopy.size} Item Copied"
        }

        binding?.backButton?.setOnClickListener { onBackPressed() }

        binding?.newFolderButton?.setOnClickListener { showNameDialog(selectedModel!!) }

        binding?.quickCopyButton?.setOnClickListener {
            // Copies into a new folder under a generated name without asking for one.
            validateAndCopy(selectedModel!!, selectedModel!!.group_name!!.replace(" ", ""))
        }

        binding?.copyHereButton?.setOnClickListener {
            // switchToFolderView sets targetModel before it shows this button, and with no folder
            // chosen the !! throws. true skips folder creation because the target already exists.
            selectedName = targetModel?.group_name!!
            if (moveMode.equals("SINGLE")) {
                if (selectedName.isNotEmpty()) {
                    copyDocToFolder(true, selectedName, selectedModel!!)
                } else {
                    Toast.makeText(ActMain.appContext, "Please select at least one folder", Toast.LENGTH_SHORT).show()
                }
            } else {
                if (selectedName.isNotEmpty()) {
                    copyGroupDocs(true, selectedName, selectedModel!!)
                } else {
                    Toast.makeText(ActMain.appContext, "Please select at least one folder", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun validateAndCopy(model: DBModel, currentName: String) {
        // The generated name starts with "Copy", so the digit check on its first character cannot
        // reject it; the checks match the ones showNameDialog applies to typed names.
        val defaultName = "Copy" + DateUtils.format("_ddMMHHmmss")

        if (moveMode.equals("SINGLE")) {
            if (defaultName.isEmpty()) {
                Toast.makeText(ActMain.appContext, "Folder name is required", Toast.LENGTH_SHORT).show()
            } else if (defaultName.contains(" ") || defaultName.isEmpty()) {
                Toast.makeText(ActMain.appContext, "No Spaces Allowed", Toast.LENGTH_SHORT).show()
            } else if (Character.isDigit(defaultName[0])) {
                Toast.makeText(ActMain.appContext, "Please Provide Valid Name!!", Toast.LENGTH_SHORT).show()
            } else {
                copyDocToFolder(false, defaultName, model)
            }
        } else {
            if (defaultName.isEmpty()) {
                Toast.makeText(ActMain.appContext, "Folder name is required", Toast.LENGTH_SHORT).show()
            } else if (defaultName.contains(" ") || defaultName.isEmpty()) {
                Toast.makeText(ActMain.appContext, "No Spaces Allowed", Toast.LENGTH_SHORT).show()
            } else if (Character.isDigit(defaultName[0])) {
                Toast.makeText(ActMain.appContext, "Please Provide Valid Name!!", Toast.LENGTH_SHORT).show()
            } else {
                copyGroupDocs(false, defaultName, model)
            }
        }
    }

    private fun showNameDialog(model: DBModel) {
        val defaultName = "Copy" + DateUtils.format("_ddMMHHmmss")
        val dialog = BottomSheetDialog(this, R.style.SheetDialog)
        dialog.setContentView(layoutInflater.inflate(R.layout.layout_group_name, null))
        dialog.window?.attributes?.windowAnimations = R.style.SheetDialog

        val inputField = dialog.findViewById<EditText>(R.id.folderNameInput)!!
        inputField.setText(defaultName)

        dialog.findViewById<LinearLayout>(R.id.createFolderButton)!!.setOnClickListener {
            // Whitespace and control characters are trimmed at both ends, so an all-space entry
            // becomes empty and fails the first check. Inner spaces are rejected, and so is a
            // leading digit, as in "9docs".
            val enteredName = inputField.text.toString().trim { it <= ' ' }

            if (moveMode.equals("SINGLE")) {
                if (enteredName.isEmpty()) {
                    Toast.makeText(ActMain.appContext, "Folder name is required", Toast.LENGTH_SHORT).show()
                } else if (enteredName.contains(" ") || enteredName.isEmpty()) {
                    Toast.makeText(ActMain.appContext, "No Spaces Allowed", Toast.LENGTH_SHORT).show()
                } else if (Character.isDigit(enteredName[0])) {
                    Toast.makeText(ActMain.appContext, "Please Provide Valid Name!!", Toast.LENGTH_SHORT).show()
                } else {
                    copyDocToFolder(false, enteredName, model)
                    dialog.dismiss()
                }
            } else {
                if (enteredName.isEmpty()) {
                    Toast.makeText(ActMain.appContext, "Folder name is required", Toast.LENGTH_SHORT).show()
                } else if (enteredName.contains(" ") || enteredName.isEmpty()) {
                    Toast.makeText(ActMain.appContext, "No Spaces Allowed", Toast.LENGTH_SHORT).show()
                } else if (Character.isDigit(enteredName[0])) {
                    Toast.makeText(ActMain.appContext, "Please Provide Valid Name!!", Toast.LENGTH_SHORT).show()
                } else {
                    copyGroupDocs(false, enteredName, model)
                    dialog.dismiss()
                }
            }
        }

        dialog.findViewById<ImageView>(R.id.closeButton)!!.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun copyGroupDocs(isMove: Boolean, targetFolder: String, model: DBModel) {
        if (targetFolder.isNotEmpty()) {
            // isMove false means the name is new. The folder is created and a group row is added
            // with the formatted time, the source's first image as cover and the default tag.
            if (!isMove) {
                val currentTime = DateUtils.format("yyyy-MM-dd  hh:mm a")
                folderStore!!.createGroupFolder(targetFolder, this)
                folderStore!!.addGroup(DBModel(targetFolder, currentTime, model.group_first_img, DateUtils.defaultGroupTag), this)
            }

            val groupName = model.group_name!!
            val docsInGroup = folderStore!!.getGroupDocs(groupName.replace(" ", ""))
            var isSuccess = false

            // Stops at the first document that fails to copy
            for (doc in docsInGroup) {
                // Nanoseconds, so that pages copied within the same millisecond keep distinct names.
                val uniqueTag = "Doc_" + System.nanoTime() + "_copy"
                // insertDocument must return more than 0 for a page to count. Only the last
                // attempt decides success, so an empty group leaves isSuccess false: no toast, and
                // the screen stays open.
                isSuccess = folderStore!!.insertDocument(targetFolder, doc.group_doc_img, uniqueTag, doc.group_doc_note) > 0L
                if (!isSuccess) {
                    break
                }
            }

            if (isSuccess) {
                Toast.makeText(ActMain.appContext, "Copied successfully", Toast.LENGTH_SHORT).show()
                finish()
            }
        } else {
            Toast.makeText(ActMain.appContext, "Please select at least one folder", Toast.LENGTH_SHORT).show()
        }
    }

    private fun copyDocToFolder(isMove: Boolean, targetFolder: String, model: DBModel) {
        if (targetFolder.isNotEmpty()) {
            if (!isMove) {
                val currentTime = DateUtils.format("yyyy-MM-dd  hh:mm a")
                folderStore!!.createGroupFolder(targetFolder, this)
                folderStore!!.addGroup(DBModel(targetFolder, currentTime, model.group_first_img, DateUtils.defaultGroupTag), this)
            }

            // Milliseconds are enough here because only one document is inserted per call.
            val uniqueTag = "Doc_" + System.currentTimeMillis() + "_copy"
            val isSuccess = folderStore!!.insertDocument(targetFolder, model.group_doc_img, uniqueTag, model.group_doc_note)

            if (isSuccess > 0L) {
                Toast.makeText(ActMain.appContext, "Copied successfully", Toast.LENGTH_SHORT).show()
                finish()
            }
        } else {
            Toast.makeText(ActMain.appContext, "Please select at least one folder", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupRecycler() {
        filteredList = filterOtherGroups(folderStore!!.getAllGroups())
        // The ViewMode entry in the mypref preferences picks the layout. Any value other than
        // "Grid", including the default "List", gives one column.
        viewMode = prefs!!.getString("ViewMode", "List")

        if (filteredList.size == 0) {
            binding?.emptyView?.visibility = View.VISIBLE
        } else {
            binding?.emptyView?.visibility = View.GONE
        }

        adapter = CopyFilesAdapter(this, filteredList as ArrayList<DBModel?>, viewMode!!)

        if (viewMode == "Grid") {
            layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
            val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // In the grid, items of view type 1 span both columns and all others take one.
                    return if (adapter!!.getItemViewType(position) == 1) 2 else 1
                }
            }
            layoutManager!!.spanSizeLookup = spanSizeLookup
        } else {
            layoutManager = GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        }

        binding?.recyclerView?.layoutManager = layoutManager
        binding?.recyclerView?.adapter = adapter
    }

    // Leaves out tagged groups and the group being copied from
    private fun filterOtherGroups(list: ArrayList<DBModel>): ArrayList<DBModel> {
        val filteredList = ArrayList<DBModel>()

        for (i in list.indices) {
            // A null group name, in the list or on the source, makes the !! throw. Names
            // containing excludedGroupName are left out, and so is the source group.
            if (!(list[i]?.group_name?.contains(ActivityHelper.excludedGroupName)!! ||
                        list[i]?.group_name?.equals(selectedModel?.group_name)!!)
            ) {
                filteredList.add(list[i])
            }
        }
        return filteredList
    }

    fun switchToFolderView(dbModel: DBModel, folderName: String?) {
        targetModel = dbModel
        binding?.folderOptionsLayout?.visibility = View.GONE

        // The list slides out first; only when the animation ends is it hidden and copyHereButton
        // shown.
        val slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_to_left)
        binding?.recyclerView?.startAnimation(slideOutAnimation)

        slideOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                binding?.recyclerView?.visibility = View.GONE
                binding?.copyHereButton?.visibility = View.VISIBLE
            }
        })
    }

    override fun onBackPressed() {
        // While the list is hidden because a folder was picked, back shows the list and options
        // again, hides copyHereButton and slides the list back in instead of leaving.
        if (binding?.recyclerView?.visibility == View.VISIBLE) {
            super.onBackPressed()
        } else {
            binding?.recyclerView?.visibility = View.VISIBLE
            binding?.folderOptionsLayout?.visibility = View.VISIBLE
            binding?.copyHereButton?.visibility = View.GONE

            val slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right)
            binding?.recyclerView?.startAnimation(slideInAnimation)
        }
    }
}
