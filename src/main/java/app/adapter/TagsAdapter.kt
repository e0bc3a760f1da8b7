/*
 * Lists tags in a RecyclerView with their name and date, and shows edit and delete icons only on
 * rows from the sixth onward. Icon taps call renameTag or deleteTag on the hosting ActTagsList
 * with the row position, so the adapter must be created from that activity.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.TagsModel
import com.zalmelia.ai.screen.ActTagsList

class TagsAdapter(
    private val activity: Activity,
    private val arrayList: ArrayList<TagsModel?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    inner class TagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.nameText)
        val dateText: TextView = view.findViewById(R.id.dateText)
        val editIcon: ImageView = view.findViewById(R.id.editIcon)
        val deleteIcon: ImageView = view.findViewById(R.id.deleteIcon)
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): TagViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.row_tag, viewGroup, false)
        return TagViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val viewHolder = holder as TagViewHolder

        // A null entry shows the text "null": the safe call yields null, and concatenating it with
        // an empty string gives that text.
        viewHolder.nameText.text = arrayList[position]?.tagName + ""
        viewHolder.dateText.text = arrayList[position]?.tagDate + ""

        // The first five rows get no edit or delete icons
        if (position == 0 || position == 1 || position == 2 || position == 3 || position == 4) {
            // Positions 0 to 4 stay fixed. Both branches set visibility because recycled holders
            // keep the state from their previous row.
            viewHolder.editIcon.visibility = View.GONE
            viewHolder.deleteIcon.visibility = View.GONE
        } else {
            viewHolder.editIcon.visibility = View.VISIBLE
            viewHolder.deleteIcon.visibility = View.VISIBLE
        }

        // Listeners are set on every row, including rows whose icons are GONE; those icons receive
        // no taps while hidden.
        viewHolder.editIcon.setOnClickListener {

            (activity as ActTagsList).renameTag(position)

        }

        viewHolder.deleteIcon.setOnClickListener {
            (activity as ActTagsList).deleteTag(position)
        }


    }


    override fun getItemCount(): Int {
        return arrayList.size
    }

}
