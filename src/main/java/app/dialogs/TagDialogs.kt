/*
 * Stores user tags as a JSON array through AppPrefs and shows bottom sheets that add, rename and
 * delete them. Every change loads the list, edits it, serializes it with Gson and hands the result
 * to AppPrefs.saveTagsList, so the stored string is rewritten whole each time. Edit and delete
 * take a list index as the only handle to a tag. Each sheet saves first and then calls
 * TagListener, so the caller can react once storage already holds the change.
 */
package app.dialogs

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.TagsModel
import com.zalmelia.ai.screen.ActMain

/**
 * Holds only a companion and a nested interface, so its functions are called as TagDialogs.saveTag
 * and so on, without an instance.
 */
abstract class TagDialogs {

   companion object helper {
       /**
        * Appends at the end of the list without checking for a duplicate name or ID.
        */
       fun saveTag(tagModel: TagsModel, activity: Activity) {
           val gson = Gson()
           val tagsList = loadTags(activity)
           tagsList.add(tagModel)
           val json = gson.toJson(tagsList)
           AppPrefs.saveTagsList(json)
       }

       /**
        * index must be in 0 until the stored list size. Otherwise removeAt throws
        * IndexOutOfBoundsException and nothing is saved.
        */
       fun removeTagAt(index: Int, activity: Activity) {
           val gson = Gson()
           val tagsList = loadTags(activity)
           tagsList.removeAt(index)
           val json = gson.toJson(tagsList)
           AppPrefs.saveTagsList(json)
       }

       /**
        * A null or empty string gives a new empty list, and the default "[]" parses to an empty
        * array. Copying into an ArrayList makes the result mutable for the editing functions
        * above. Malformed JSON makes Gson throw.
        */
       fun loadTags(activity: Activity): ArrayList<TagsModel> {
           val gson = Gson()
           val json = AppPrefs.getTagsList()
           return if (!json.isNullOrEmpty()) {
               val array = gson.fromJson(json, Array<TagsModel>::class.java)
               ArrayList(array.toList())
           } else {
               ArrayList()
           }
       }

       /**
        * Removing and then inserting at the same index keeps the tag's position. For example, [A,
        * B, C] with index 1 and X becomes [A, X, C].
        */
       fun replaceTagAt(index: Int, tagModel: TagsModel, activity: Activity) {
           val gson = Gson()
           val tagsList = loadTags(activity)
           tagsList.removeAt(index)
           tagsList.add(index, tagModel)
           val json = gson.toJson(tagsList)
           AppPrefs.saveTagsList(json)
       }

       // -----------------------------
       // BottomSheet: Add New Tag
       // -----------------------------
       fun showNewTagSheet(activity: Activity, listner: TagListener) {
           // Opens an add sheet that validates the typed name, saves a new tag and reports
           // onTagsChanged.
           val dialog = BottomSheetDialog(activity, R.style.BottomSheetNoAnimationDialog)
           val contentView = activity.layoutInflater.inflate(R.layout.dialog_new_tag, null)
           dialog.setContentView(contentView)
           dialog.window?.attributes?.windowAnimations = R.style.BottomSheetNoAnimationDialog

           val tagsName = dialog.findViewById<View>(R.id.tags_name) as EditText
           val btnDone = dialog.findViewById<View>(R.id.linear_done) as LinearLayout
           btnDone.setOnClickListener {
               // The predicate strips leading and trailing characters up to the space character,
               // including control characters. An input of "   " therefore becomes empty and is
               // rejected.
               val name = tagsName.text.toString().trim { it <= ' ' }

               if (name.isEmpty()) {
                   Toast.makeText(ActMain.appContext, "Tags name is required", Toast.LENGTH_SHORT).show()
               } else {
                   val model = TagsModel().apply {
                       // The ID is built from the current time in milliseconds, for example
                       // "ID_1700000000000".
                       tagID = "ID_${System.currentTimeMillis()}"
                       tagName = name
                       tagDate = DateUtils.format("yyyy-MM-dd  hh:mm a")
                   }

                   // Saving happens before dismiss and the callback, so a listener that reloads
                   // the list already sees the new tag.
                   saveTag(model, activity)

                   dialog.dismiss()
                   listner.onTagsChanged()
               }

          }
           (dialog.findViewById<View>(R.id.btn_back) as ImageView).setOnClickListener {
               dialog.dismiss()
           }

           dialog.show()
       }

       // -----------------------------
       // BottomSheet: Add New Tag
       // -----------------------------
       fun showAddTagSheet(activity: Activity, string: String, listner: TagListener) {
           // Same flow as showNewTagSheet. The only difference is that it reports onTagAdded with
           // the trimmed name instead of onTagsChanged.
           val dialog = BottomSheetDialog(activity, R.style.BottomSheetNoAnimationDialog)
           val contentView = activity.layoutInflater.inflate(R.layout.dialog_new_tag, null)
           dialog.setContentView(contentView)
           dialog.window?.attributes?.windowAnimations = R.style.BottomSheetNoAnimationDialog

           val tagsName = dialog.findViewById<View>(R.id.tags_name) as EditText
           val btnDone = dialog.findViewById<View>(R.id.linear_done) as LinearLayout
           btnDone.setOnClickListener {
               val name = tagsName.text.toString().trim { it <= ' ' }

               if (name.isEmpty()) {
                   Toast.makeText(ActMain.appContext, "Tags name is required", Toast.LENGTH_SHORT).show()
               } else {
                   val model = TagsModel().apply {
                       tagID = "ID_${System.currentTimeMillis()}"
                       tagName = name
                       tagDate = DateUtils.format("yyyy-MM-dd  hh:mm a")
                   }

                   saveTag(model, activity)

                   dialog.dismiss()
                   listner.onTagAdded(name)
               }

          }
           (dialog.findViewById<View>(R.id.btn_back) as ImageView).setOnClickListener {
               dialog.dismiss()
           }

           dialog.show()
       }

       /**
        * Loads the list once when the sheet opens. index must be valid at that point, or
        * tagsList[index] throws before the sheet is shown.
        */
       fun showEditTagSheet(activity: Activity, index: Int, listner: TagListener) {
           val dialog = BottomSheetDialog(activity, R.style.BottomSheetNoAnimationDialog)
           val contentView = activity.layoutInflater.inflate(R.layout.dialog_edit_tag, null)
           dialog.setContentView(contentView)
           dialog.window?.attributes?.windowAnimations = R.style.BottomSheetNoAnimationDialog

           val tagsList = loadTags(activity)
           val etName = dialog.findViewById<View>(R.id.tags_name) as EditText
           val currentTag = tagsList[index]

           // Prefills the field only when the stored name is non-empty.
           if (!TextUtils.isEmpty(currentTag?.tagName)) {
               etName.setText(currentTag?.tagName)
           }

           val btnDone = dialog.findViewById<View>(R.id.linear_done) as LinearLayout
           btnDone.setOnClickListener {
               val newName = etName.text.toString().trim { it <= ' ' }

               if (newName.isEmpty()) {
                   Toast.makeText(ActMain.appContext, "Tags name is required", Toast.LENGTH_SHORT).show()
               } else {
                   // apply changes the object from the snapshot taken at opening, so its tagID and
                   // tagDate carry over. replaceTagAt then reloads storage and puts this object
                   // back at the same index.
                   val updatedTag = tagsList[index].apply {
                       tagName = newName
                   }
                   replaceTagAt(index, updatedTag, activity)
                   dialog.dismiss()
                   listner.onTagsChanged()
               }
           }

           (dialog.findViewById<View>(R.id.btn_back) as ImageView).setOnClickListener {
               dialog.dismiss()
           }

           dialog.show()
       }

       /**
        * Deletes by index with no further confirmation step. It calls onTagsChanged before
        * dismissing, the reverse of the order in the other sheets.
        */
       fun showDeleteTagSheet(index: Int, activity: Activity, listner: TagListener) {
           val dialog = BottomSheetDialog(activity, R.style.BottomSheetNoAnimationDialog)
           val contentView = activity.layoutInflater.inflate(R.layout.dialog_delete_tag, null)
           dialog.setContentView(contentView)
           dialog.window?.attributes?.windowAnimations = R.style.BottomSheetNoAnimationDialog

           (dialog.findViewById<View>(R.id.txt_delete) as TextView).setOnClickListener {
               removeTagAt(index, activity)
               listner.onTagsChanged()
               dialog.dismiss()
           }

           (dialog.findViewById<View>(R.id.txt_cancel) as TextView).setOnClickListener {
               dialog.dismiss()
           }

           dialog.show()
       }
   }


    // -----------------------------
    // Listener Interface
    // -----------------------------
    interface TagListener {
        /**
         * Called by showAddTagSheet with the trimmed name after the tag is saved.
         */
        fun onTagAdded(tag: String)
        /**
         * Called after showNewTagSheet saves, after a rename, and after a delete.
         */
        fun onTagsChanged()
    }
}
