/*
 * Shows deleted documents as rows with a thumbnail and a title. Each row has restore and delete
 * buttons that call back into the hosting ActTrashBinView with the row position, the shown title
 * and the stored document name. Every holder, when created, also reloads selectedItems from the
 * LOCAL_DATA preference, which is stored as a JSON array of strings.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import com.zalmelia.ai.screen.ActTrashBinView
import app.dialogs.AppPreferences

class TrashBinAdapter(private val activity: Activity, private val items: java.util.ArrayList<DBModel>) :
    RecyclerView.Adapter<TrashBinAdapter.TrashViewHolder>() {
    /**
     * Each new holder replaces this list rather than adding to it, so it holds LOCAL_DATA as read
     * at the latest holder creation.
     */
    var selectedItems = java.util.ArrayList<String>()

    inner class TrashViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.imgThumbnail)
        val titleView: TextView = view.findViewById(R.id.tvTitle)
        val deleteButton: ImageView =
            view.findViewById(R.id.imgDelete)
        val restoreButton: ImageView = view.findViewById(R.id.imgResume)

        init {
            val gson = Gson()
            // Stored entries are read back as a JSON array, empty when nothing is saved
            val json =
                AppPreferences.getInstance()?.getString("LOCAL_DATA", "[]") ?: "[]"

            // "[]" parses to an empty list. Stored text that is not a JSON string array makes Gson
            // throw here.
            val array = gson.fromJson(json, Array<String>::class.java)
            selectedItems = java.util.ArrayList<String>(listOf(*array))
        }

    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: TrashViewHolder, position: Int) {
        holder.bindItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrashViewHolder =
        TrashViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_trash_bin, parent, false)
        )

    fun TrashViewHolder.bindItem(position: Int) {
        Glide.with(activity).load(items[position].group_doc_img)
            .into(thumbnail)

        // Prefixing "" turns a null group_doc_name into the text "null" instead of failing.
        titleView.text = "" + items[position].group_doc_name
        // Both listeners capture the position from this bind and require the host to be
        // ActTrashBinView.
        restoreButton.setOnClickListener {
            val activity1 = activity as ActTrashBinView
            val item = titleView.text.toString()
            // The shown title and the raw group_doc_name differ only when the name is null ("null"
            // versus null).
            activity1.restoreTrashItem(position, item, items[position].group_doc_name)

        }
           deleteButton.setOnClickListener {
            val activity1 = activity as ActTrashBinView
            val item = titleView.text.toString()
            activity1.showOptionsDialog(position, item, items[position].group_doc_name)

        }
    }




}
