/*
 * Lists tags as chips, highlights the one at selectedPosition and shows an add button only on the
 * last chip. Selection starts at 0, so the first tag is highlighted until setSelectedPosition
 * changes it and every row is redrawn. Taps on a chip report the tag and its index to a
 * TagListener, and taps on the add button report a bare add request.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.TagsModel

/**
 * Adapter for displaying and managing document tags.
 * Handles selection state and "add tag" action.
 */
class TagAdapter(
    private val activity: Activity,
    private val items: ArrayList<TagsModel?>,
    private val listener: TagListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the index of the highlighted chip. It is not range-checked, so a value outside 0
     * until size highlights no chip.
     */
    private var selectedPosition: Int = 0

    inner class TagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addButton: LinearLayout = itemView.findViewById(R.id.ll_add_item)
        val tagContainer: LinearLayout = itemView.findViewById(R.id.ll_root_item)
        val tagNameView: TextView = itemView.findViewById(R.id.tv_name_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder {
        return TagHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_doc_tag, parent, false)
        )
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        // A full rebind is used so that both the previously highlighted chip and the new one are
        // redrawn.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindTag(holder as TagHolder, position)
    }

    fun bindTag(viewHolder: TagHolder, position: Int) {
        with(viewHolder) {
            // Reset state
            tagContainer.background = ContextCompat.getDrawable(activity, R.drawable.tag_background_item)

            // Highlight selected tag
            if (selectedPosition == position) {
                // The text color is set in both branches because a recycled holder would otherwise
                // keep the white text of an earlier selected chip.
                tagContainer.background = ContextCompat.getDrawable(activity, R.drawable.tag_foreground_item)
                tagNameView.setTextColor(ContextCompat.getColor(activity, R.color.text_white))
            } else {
                tagNameView.setTextColor(ContextCompat.getColor(activity, R.color.bg_screen))
            }

            // Show "add" button on the last item
            if (items.size - 1 == position) {
                // With 3 tags, only index 2 shows the add button; a single tag shows it on its
                // only chip.
                addButton.visibility = View.VISIBLE
            } else {
                addButton.visibility = View.GONE
            }

            val item = items[position]
            // The string template turns a null item, or a null tagName, into the visible text
            // "null".
            tagNameView.text = "${item?.tagName}"

            tagContainer.setOnClickListener {
                selectedPosition = position
                // The tapped item must not be null, or the !! throws before the listener is
                // called.
                listener.onTagClicked(items[position]!!, position)
            }

            addButton.setOnClickListener {
                listener.onAddClicked()
            }
        }
    }

    /**
     * onTagClicked gets the tag together with its index in items; onAddClicked carries no data.
     */
    interface TagListener {
        fun onAddClicked()
        fun onTagClicked(selectedItem: TagsModel, position: Int)
    }
}
