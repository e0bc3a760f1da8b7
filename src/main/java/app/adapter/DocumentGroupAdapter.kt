/*
 * Lists document groups in a RecyclerView, loading each thumbnail with Glide and showing its name
 * and a note marker. Taps on the thumbnail, menu button and note button are passed back by
 * position to the hosting ActViewDocumentAlbum, so the adapter works only when created from that
 * activity. Each view holder reloads selectedItems from the LOCAL_DATA preference as it is built.
 * The selection therefore reflects what was stored when the latest holder was created.
 */
package app.adapter

import android.app.Activity
import android.text.TextUtils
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
import com.zalmelia.ai.screen.ActViewDocumentAlbum

import app.dialogs.AppPreferences

class DocumentGroupAdapter(
    private val activity: Activity,
    arrayList: ArrayList<DBModel>,
    private val current_group: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: ArrayList<DBModel> = arrayList

    /**
     * Starts empty and is replaced, not merged, each time a view holder is created.
     */
    var selectedItems: ArrayList<String> = ArrayList()

    inner class DocumentGroupViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
        val nameText: TextView = view.findViewById(R.id.nameText)
        val menuButton: ImageView = view.findViewById(R.id.menuButton)
        val noteButton: ImageView = view.findViewById(R.id.noteButton)
        val noteLabel: ImageView = view.findViewById(R.id.noteLabel)

        init {
            // Reload the stored selection (a JSON string array) from preferences
            val gson = Gson()
            val sharedPrefs = AppPreferences.getInstance()
            val localData: String = sharedPrefs?.getString(
                "LOCAL_DATA", "[]"
            ) ?: "[]"
            // A stored value of ["a","b"] becomes a two-item list, and the "[]" fallback gives an
            // empty list.
            selectedItems =
                ArrayList<String>(listOf<String>(*gson.fromJson(localData, Array<String>::class.java)))

        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): DocumentGroupViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.row_document_group, viewGroup, false)
        return DocumentGroupViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val viewHolder = holder as DocumentGroupViewHolder

        Glide.with(activity).load(items[position].group_doc_img).into(viewHolder.thumbnail)

        viewHolder.nameText.text = items[position].group_doc_name + ""

        // Each listener captures the position at bind time. Rows stay in step with items only
        // because updateItems triggers a full rebind.
        viewHolder.thumbnail.setOnClickListener {
            (activity as ActViewDocumentAlbum).openDocument(position)
        }

        viewHolder.menuButton.setOnClickListener {
            (activity as ActViewDocumentAlbum).showDocumentMenu(position)
        }
        viewHolder.noteButton.setOnClickListener {
            (activity as ActViewDocumentAlbum).showDocumentNote(
                position, viewHolder.nameText.text.toString(), items[position]
            )
        }

        // The note marker shows only for a note other than the placeholder text
        if (!items[position].group_doc_note.isNullOrEmpty()
            && !TextUtils.isEmpty(items[position].group_doc_note)
            && items[position].group_doc_note != "Insert text here..."
        ) {
            viewHolder.noteLabel.visibility = View.VISIBLE
        } else {
            // Both branches set the visibility because a recycled holder keeps the state from its
            // last row. GONE also frees the space the marker takes.
            viewHolder.noteLabel.visibility = View.GONE
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun updateItems(list: ArrayList<DBModel>?) {
        // The list must not be null: !! throws before notifyDataSetChanged runs, and the old items
        // are already replaced only on success.
        items = list!!
        notifyDataSetChanged()
    }
}
