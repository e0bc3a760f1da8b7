/*
 * Lets the user move either one document or every document of a group into another group, choosing
 * an existing group from a list or creating a new folder as the destination. onCreate reads the
 * move mode and document position from the intent and the source item from ActMain.selectedGroup,
 * then setupList fills the RecyclerView with the other groups. showDetail stores the chosen
 * destination and swaps the list for the move button, and onMoveClick copies document rows into
 * that group through ActivityHelper before removing or adjusting the source. The two new-folder
 * paths create a group first and then run the same copy steps. After a single-document move, each
 * path calls updateGroupImage, renameGroup and sometimes deleteGroup on ActViewDocumentAlbum's
 * current group, using that class's static state.
 */
package com.zalmelia.ai.screen

import app.adapter.GroupAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import databinding.ActMoveFilesBinding
import app.dialogs.ActivityHelper
import app.dialogs.DateUtils

class ActMoveFiles : ActBase() {

    private var binding: ActMoveFilesBinding? = null
    private var database: ActivityHelper? = null
    /**
     * Read from the "ViewMode" preference in setupList; "Grid" selects a two-column layout, and
     * any other value selects one column.
     */
    private var viewMode: String? = null
    private var adapter: GroupAdapter? = null
    private var prefs: SharedPreferences? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Item being moved, taken from ActMain.selectedGroup: single moves copy its group_doc_*
     * fields, and group moves use its group_name with spaces removed as the group key.
     */
    private var sourceModel: DBModel? = null

    /**
     * Destination group name, set by onMoveClick from selectedModel or by the single-document
     * new-folder paths, and passed to openAlbum as "current_group".
     */
    private var currentGroup: String = ""
    private var items: ArrayList<DBModel> = arrayListOf()
    /**
     * Destination recorded by showDetail; onMoveClick reads its group_name with !!, so it must be
     * set before the move button is tapped.
     */
    private var selectedModel: DBModel? = null

    /**
     * "SINGLE" moves one document; any other value, including null when the extra is absent, moves
     * every document of the source group, since Kotlin's nullable equals returns false for null.
     */
    private var moveType: String? = ""
    /**
     * Index of the moved document in ActViewDocumentAlbum.documents; 0 triggers the cover-image
     * and last-document handling after a single move.
     */
    private var position: Int? = 0

    /**
     * The fields are filled before setupList because it dereferences database and prefs with !!
     * and filters on sourceModel. A missing "POS" extra defaults to 0, so it is handled as the
     * first document.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActMoveFilesBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        moveType = intent.getStringExtra("MOVE")
        position = intent.getIntExtra("POS", 0)
        sourceModel = ActMain.selectedGroup
        database = ActivityHelper(this)
        prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE)

        setupList()

        // createFolderButton opens the naming dialog, newDocumentButton moves into an
        // automatically named folder, and moveButton moves into the group picked from the list.
        binding?.backButton?.setOnClickListener { onBackClick(this, it) }
        binding?.createFolderButton?.setOnClickListener { onAddDocumentClick(this, it) }
        binding?.newDocumentButton?.setOnClickListener { onMoveDocumentClick(this, it) }
        binding?.moveButton?.setOnClickListener { onMoveClick(this, it) }

    }

    /**
     * Returns null until setupList has run in onCreate.
     */
    protected fun getAdapter(): GroupAdapter? {
        return adapter
    }

    /**
     * Records the destination and hides the options row at once, but hides the list and shows the
     * move button only when the fade-in ends, through the listener attached to this animation.
     */
    fun showDetail(dbModel: DBModel, docName: String?) {
        selectedModel = dbModel
        binding?.optionsLayout?.visibility = View.GONE
        var anim = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        binding?.recyclerView?.startAnimation(anim)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                binding?.recyclerView?.visibility = View.GONE
                binding?.moveButton?.visibility = View.VISIBLE
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
    }

    /**
     * Works in two steps: while the list is visible it does the normal back action; after a
     * destination was chosen it undoes showDetail, showing the list and options again and hiding
     * the move button so another group can be picked.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {

        if (binding?.recyclerView?.visibility == View.VISIBLE) {
            super.onBackPressed()
            return
        }

        binding?.recyclerView?.visibility = View.VISIBLE
        binding?.optionsLayout?.visibility = View.VISIBLE
        binding?.moveButton?.visibility = View.GONE

        var anim = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        binding?.recyclerView?.startAnimation(anim)
    }

    private fun setupList() {

        // The list is filtered on every call, and an empty result shows emptyView instead of rows.
        items = excludeCurrentGroup(database!!.getAllGroups())
        viewMode = prefs!!.getString("ViewMode", "List")

        if (items.size == 0) {
            binding?.emptyView?.visibility = View.VISIBLE
        } else {
            binding?.emptyView?.visibility = View.GONE
        }

        adapter = GroupAdapter(this, items as ArrayList<DBModel?>, viewMode!!)

        if (viewMode == "Grid") {
            layoutManager = GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)
            // In grid mode a row of view type 1 returns 2 and fills both columns, while any other
            // type returns 1 and sits beside another row.
            layoutManager!!.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter!!.getItemViewType(position) == 1) 2 else 1
                }
            })
        } else {
            layoutManager = GridLayoutManager(this, 1, LinearLayoutManager.VERTICAL, false)
        }

        binding?.recyclerView?.layoutManager = layoutManager
        binding?.recyclerView?.adapter = adapter
    }

    // Leaves out groups with the excluded prefix and the group being moved
    private fun excludeCurrentGroup(list: ArrayList<DBModel>): ArrayList<DBModel> {

        val filtered = ArrayList<DBModel>()

        for (i in list.indices) {

            // contains is a substring match, so a group whose name includes excludedGroupName
            // anywhere is dropped; a null group_name throws through the !!.
            val isAd = list[i]?.group_name?.contains(ActivityHelper.excludedGroupName)!!

            // When sourceModel or its name is null, equals(null) is false for every non-null name,
            // so no group is dropped by this test.
            val isCurrent = list[i]?.group_name?.equals(sourceModel?.group_name)!!

            if (!isAd && !isCurrent) {
                filtered.add(list[i])
            }
        }

        return filtered
    }

    private fun onBackClick(files: ActMoveFiles, view: View) {
        onBackPressed()
    }

    /**
     * The source group name with spaces removed becomes docName, the key used with getGroupDocs
     * and deleteGroup; for example "My Scans" becomes "MyScans".
     */
    private fun onAddDocumentClick(files: ActMoveFiles, view: View) {
        files.showCreateFolderDialog(sourceModel!!, sourceModel!!.group_name!!.replace(" ", ""))
    }

    private fun onMoveDocumentClick(files: ActMoveFiles, view: View) {
        files.moveToNewDocument(sourceModel!!, sourceModel!!.group_name!!.replace(" ", ""))
    }

    private fun onMoveClick(files: ActMoveFiles, view: View) {
        // Throws if no destination was chosen; the empty-name checks below only catch a
        // destination whose name is an empty string.
        files.currentGroup = selectedModel?.group_name!!

        if (moveType.equals("SINGLE")) {

            if (currentGroup.isEmpty()) {
                Toast.makeText(files, "Please select at least one folder", Toast.LENGTH_SHORT)
                    .show()
                return
            }

            // Copies the source document's image, name and note into the destination; a positive
            // result counts as success, and any other result leaves the screen open with no
            // message.
            var `val` = database?.insertDocument(
                currentGroup,
                sourceModel?.group_doc_img,
                sourceModel?.group_doc_name,
                sourceModel?.group_doc_note
            )!!
            if (`val` > 0) {
                Toast.makeText(files, "Move successfully", Toast.LENGTH_SHORT).show()

                // When the moved document was first and others remain, the album's group image
                // becomes that of the next document, documents[1].
                if (position == 0) {
                    if (ActViewDocumentAlbum.documents.size > 1) {
                        database!!.updateGroupImage(
                            ActViewDocumentAlbum.currentGroup!!,
                            ActViewDocumentAlbum.documents[position!! + 1].group_doc_img
                        )
                    }
                }

                // Called after every successful single move, with the album's current group and
                // the moved document's name.
                database!!.renameGroup(
                    ActViewDocumentAlbum.currentGroup!!,
                    sourceModel!!.group_doc_name!!
                )

                // If the moved document was the album's only one, the album group is deleted and
                // openAlbum reopens the album on the destination; otherwise this screen just
                // closes.
                if (position == 0) {
                    if (ActViewDocumentAlbum.documents.size == 1) {
                        database!!.deleteGroup(ActViewDocumentAlbum.currentGroup!!)
                        openAlbum()
                    } else {
                        finish()
                    }
                } else {
                    finish()
                }
            }

        } else {

            if (currentGroup.isEmpty()) {
                Toast.makeText(files, "Please select at least one folder", Toast.LENGTH_SHORT)
                    .show()
                return
            }

            // Documents are copied one by one. The first non-positive insert returns at once,
            // leaving earlier copies in the destination and the source group in place. An empty
            // source group skips the loop, so nothing is deleted and the screen stays open.
            var allList =
                database?.getGroupDocs(sourceModel?.group_name!!.replace(" ", ""))!!
            for (i in allList.indices) {
                var `val` = database?.insertDocument(
                    currentGroup,
                    allList[i].group_doc_img,
                    allList[i].group_doc_name,
                    allList[i].group_doc_note
                )!!
                if (`val` <= 0) {
                    return
                }
                // The source group is deleted only after the last copy succeeds; with 3 documents
                // the delete runs at i == 2.
                if (i == allList.lastIndex) {
                    Toast.makeText(files, "Move successfully", Toast.LENGTH_SHORT).show()
                    database?.deleteGroup(sourceModel?.group_name!!.replace(" ", ""))
                    finish()
                    break
                }
            }
        }
    }

    /**
     * Callers must set currentGroup first. Any running album instance is finished before a new one
     * starts on that group, and this screen is finished too. CLEAR_TOP removes activities above an
     * existing album in the task.
     */
    private fun openAlbum() {
        if (ActViewDocumentAlbum.instance != null) {
            ActViewDocumentAlbum.instance!!.finish()
        }
        val intent = Intent(this, ActViewDocumentAlbum::class.java)
        intent.putExtra("current_group", currentGroup)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Both modes check the name the same way: it is trimmed of leading and trailing whitespace and
     * control characters, then rejected if empty, if it contains a space, or if it starts with a
     * digit. For example, " 2024scan " trims to "2024scan" and fails the digit rule, and "my scan"
     * fails the space rule. A rejected name keeps the dialog open.
     */
    private fun showCreateFolderDialog(model: DBModel, docName: String) {

        val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        val bottomSheetView = layoutInflater.inflate(R.layout.dialog_create_folder, null)
        bottomSheetDialog.setContentView(bottomSheetView)

        bottomSheetDialog.window?.attributes?.windowAnimations = R.style.BottomSheetDialogTheme

        val etFolderName = bottomSheetDialog.findViewById<EditText>(R.id.etName)!!

        // The prefilled name starts with "Doc", so it passes the digit check unless the user edits
        // it.
        etFolderName.setText("Doc" + DateUtils.format("_ddMMHHmmss"))

        val btnCreateFolder = bottomSheetDialog.findViewById<LinearLayout>(R.id.btnCreate)!!
        btnCreateFolder.setOnClickListener {

            val folderName = etFolderName.text.toString().trim { it <= ' ' }
            if (moveType.equals("SINGLE")) {
                if (folderName.length == 0) {
                    Toast.makeText(this, "Folder name is required", Toast.LENGTH_SHORT).show()
                } else if (folderName.length > 0 && folderName.contains(" ")) {
                    Toast.makeText(this, "No Spaces Allowed", Toast.LENGTH_SHORT).show()
                } else {
                    if (folderName[0].isDigit()) {
                        Toast.makeText(this, "Please Provide Valid Name!!", Toast.LENGTH_SHORT)
                            .show()
                        return@setOnClickListener
                    }

                    // For a single move, the new group takes the moved document's image as its
                    // first image and must have one because of the !!. The document is then copied
                    // in, and currentGroup is set so openAlbum can open the new folder.
                    var c: String = DateUtils.format("yyyy-MM-dd  hh:mm a")
                    var firstImg: String = model.group_doc_img!!
                    database!!.createGroupFolder(folderName, this)
                    database!!.addGroup(
                        DBModel(
                            folderName,
                            c,
                            firstImg,
                            DateUtils.defaultGroupTag
                        ), this
                    )

                    var `val` = database!!.insertDocument(
                        folderName,
                        model.group_doc_img,
                        model.group_doc_name,
                        model.group_doc_note
                    )

                    currentGroup = folderName

                    if (`val` > 0) {
                        Toast.makeText(this, "Move successfully", Toast.LENGTH_SHORT).show()

                        // A successful copy is followed by the same album updates and exit choice
                        // as in onMoveClick.
                        if (position == 0) {
                            if (ActViewDocumentAlbum.documents.size > 1) {
                                database!!.updateGroupImage(
                                    ActViewDocumentAlbum.currentGroup!!,
                                    ActViewDocumentAlbum.documents[position!! + 1].group_doc_img
                                )
                            }
                        }

                        database!!.renameGroup(
                            ActViewDocumentAlbum.currentGroup!!,
                            model.group_doc_name!!
                        )

                        if (position == 0) {
                            if (ActViewDocumentAlbum.documents.size == 1) {
                                database!!.deleteGroup(ActViewDocumentAlbum.currentGroup!!)
                                openAlbum()
                            } else {
                                finish()
                            }
                        } else {
                            finish()
                        }
                    }

                    // Reached for every valid name, so the dialog is dismissed whether or not the
                    // copy succeeded.
                    bottomSheetDialog.dismiss()
                }
            } else {
                if (folderName.length == 0) {
                    Toast.makeText(this, "Folder name is required", Toast.LENGTH_SHORT).show()
                } else if (folderName.length > 0 && folderName.contains(" ")) {
                    Toast.makeText(this, "No Spaces Allowed", Toast.LENGTH_SHORT).show()
                } else {
                    if (folderName[0].isDigit()) {
                        Toast.makeText(this, "Please Provide Valid Name!!", Toast.LENGTH_SHORT)
                            .show()
                        return@setOnClickListener
                    }

                    var c: String = DateUtils.format("yyyy-MM-dd  hh:mm a")
                    var firstImg: String = ""

                    // When docName is non-empty, the new group takes the source's first image if
                    // there is one, and all the source's documents are copied in. The source group
                    // is deleted only after the last copy succeeds, and a failed copy stops the
                    // loop with the source kept.
                    if (docName.isNotEmpty()) {
                        database!!.createGroupFolder(folderName, this)
                        if (!TextUtils.isEmpty(model.group_first_img)) firstImg =
                            model.group_first_img!!
                        database!!.addGroup(
                            DBModel(
                                folderName,
                                c,
                                firstImg,
                                DateUtils.defaultGroupTag
                            ), this
                        )

                        var allList = database!!.getGroupDocs(docName)
                        for (i in allList.indices) {
                            var `val` = database!!.insertDocument(
                                folderName,
                                allList[i].group_doc_img,
                                allList[i].group_doc_name,
                                allList[i].group_doc_note
                            )
                            if (`val` <= 0) {
                                break;
                            }
                            if (i == allList.lastIndex) {
                                Toast.makeText(this, "Move successfully", Toast.LENGTH_SHORT).show()
                                database!!.deleteGroup(docName)
                                break
                            }
                        }
                    } else {
                        // With an empty docName, only an empty group is created and no documents
                        // are copied.
                        database!!.createGroupFolder(folderName, this)
                        database!!.addGroup(
                            DBModel(
                                folderName,
                                c,
                                "",
                                DateUtils.defaultGroupTag
                            ), this
                        )
                    }
                    // The screen closes for every valid name, including after a failed copy.
                    finish()
                    bottomSheetDialog.dismiss()
                }
            }
        }

        val close = bottomSheetDialog.findViewById<ImageView>(R.id.close)!!
        close.setOnClickListener { bottomSheetDialog.dismiss() }

        bottomSheetDialog.show()
    }

    /**
     * Runs the same steps as the dialog's create button, but with a generated name and no user
     * input. The name begins with "Doc", so it is never empty and never starts with a digit.
     */
    private fun moveToNewDocument(model: DBModel, docName: String) {

        val folderName = "Doc" + DateUtils.format("_ddMMHHmmss")
        if (moveType.equals("SINGLE")) {
            if (folderName.length == 0) {
                Toast.makeText(this, "Folder name is required", Toast.LENGTH_SHORT).show()
            } else if (folderName.length > 0 && folderName.contains(" ")) {
                Toast.makeText(this, "No Spaces Allowed", Toast.LENGTH_SHORT).show()
            } else {
                if (folderName[0].isDigit()) {
                    Toast.makeText(this, "Please Provide Valid Name!!", Toast.LENGTH_SHORT).show()
                    return
                }

                var c: String = DateUtils.format("yyyy-MM-dd  hh:mm a")
                // The !! requires the moved document to have an image, which becomes the new
                // group's first image.
                var firstImg: String = model.group_doc_img!!
                database!!.createGroupFolder(folderName, this)
                database!!.addGroup(
                    DBModel(
                        folderName,
                        c,
                        firstImg,
                        DateUtils.defaultGroupTag
                    ), this
                )

                var `val` = database!!.insertDocument(
                    folderName,
                    model.group_doc_img,
                    model.group_doc_name,
                    model.group_doc_note
                )

                // Set before the result check so that openAlbum, when reached, opens the newly
                // created folder.
                currentGroup = folderName

                if (`val` > 0) {
                    Toast.makeText(this, "Move successfully", Toast.LENGTH_SHORT).show()

                    if (position == 0) {
                        if (ActViewDocumentAlbum.documents.size > 1) {
                            database!!.updateGroupImage(
                                ActViewDocumentAlbum.currentGroup!!,
                                ActViewDocumentAlbum.documents[position!! + 1].group_doc_img
                            )
                        }
                    }

                    database!!.renameGroup(
                        ActViewDocumentAlbum.currentGroup!!,
                        model.group_doc_name!!
                    )

                    if (position == 0) {
                        if (ActViewDocumentAlbum.documents.size == 1) {
                            database!!.deleteGroup(ActViewDocumentAlbum.currentGroup!!)
                            openAlbum()
                        } else {
                            finish()
                        }
                    } else {
                        finish()
                    }
                }
            }
        } else {
            if (folderName.length > 0) {
                if (folderName.length == 0) {
                    Toast.makeText(this, "Folder name is required", Toast.LENGTH_SHORT).show()
                } else if (folderName.length > 0 && folderName.contains(" ")) {
                    Toast.makeText(this, "No Spaces Allowed", Toast.LENGTH_SHORT).show()
                } else {
                    if (folderName[0].isDigit()) {
                        Toast.makeText(this, "Please Provide Valid Name!!", Toast.LENGTH_SHORT)
                            .show()
                        return
                    }

                    var c: String = DateUtils.format("yyyy-MM-dd  hh:mm a")
                    var firstImg: String = ""

                    // Same group copy as in the dialog: the source is deleted only after every
                    // document has been copied, and an empty docName yields an empty new group.
                    if (docName.isNotEmpty()) {
                        database!!.createGroupFolder(folderName, this)
                        if (!TextUtils.isEmpty(model.group_first_img)) firstImg =
                            model.group_first_img!!
                        database!!.addGroup(
                            DBModel(
                                folderName,
                                c,
                                firstImg,
                                DateUtils.defaultGroupTag
                            ), this
                        )

                        var allList = database!!.getGroupDocs(docName)
                        for (i in allList.indices) {
                            var `val` = database!!.insertDocument(
                                folderName,
                                allList[i].group_doc_img,
                                allList[i].group_doc_name,
                                allList[i].group_doc_note
                            )
                            if (`val` <= 0) {
                                break;
                            }
                            if (i == allList.lastIndex) {
                                Toast.makeText(this, "Move successfully", Toast.LENGTH_SHORT).show()
                                database!!.deleteGroup(docName)
                                break
                            }
                        }
                    } else {
                        database!!.createGroupFolder(folderName, this)
                        database!!.addGroup(
                            DBModel(
                                folderName,
                                c,
                                "",
                                DateUtils.defaultGroupTag
                            ), this
                        )
                    }
                    // Closes the screen once the folder exists, whether or not every copy
                    // succeeded.
                    finish()
                }
            } else {
                Toast.makeText(this, "Folder name is required", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
