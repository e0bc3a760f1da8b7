/*
 * Shows the main screen's groups, either as cards or as list rows, with a header slot for a null
 * entry at index 0. It adds selection, favorites and per-row buttons to each row. Every click
 * handler casts the host to ActMain and asks it whether a selection is active (hasSelection).
 * While one is active, a row tap toggles that row's selection and the info, share and star buttons
 * do nothing. Otherwise a tap opens the options sheet. onBindViewHolder paints selection and
 * favorite state on each bind. setItems swaps the whole list, and replaceItem swaps one entry and
 * rebinds only that row.
 */
package app.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import com.zalmelia.ai.screen.ActBase
import com.zalmelia.ai.screen.ActMain
import java.util.ArrayList

/**
 * current_mode is fixed for the adapter's life, so showing the other layout takes a new adapter.
 */
class MainGroupAdapter(
    val activity: Activity,
    var arrayList: ArrayList<DBModel?>,
    private val current_mode: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // create a new view
        val itemView: View
        if (i == 1) {
            //header placeholder
            itemView = LayoutInflater.from(activity).inflate(R.layout.main_header_layout, viewGroup, false)
            return MainHeaderViewHolder(itemView)

        } else {

            // Only the exact string "Grid" picks the card layout; any other value, including
            // different case, falls back to list rows.
            if (current_mode == "Grid"){
                // grid mode doc item
                itemView = LayoutInflater.from(activity).inflate(R.layout.group_card, viewGroup, false)

            } else {
                // normal doc item (list mode)
                itemView = LayoutInflater.from(activity).inflate(R.layout.group_item, viewGroup, false)

            }
        }
        // Both layouts go into the same holder, so each must hold every view id
        // MainGroupViewHolder looks up.
        return MainGroupViewHolder(itemView)
    }


    inner class MainHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // views for header
        private val frame: FrameLayout = itemView.findViewById(R.id.frame)

    }// Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    inner class MainGroupViewHolder(view: View) : RecyclerView.ViewHolder(view){
        // views used for (normal) file rows
        val tagView: TextView = view.findViewById(R.id.tag)
        val nameView: TextView = view.findViewById(R.id.name)
        val dateView: TextView = view.findViewById(R.id.date)
        val divider: View = view.findViewById(R.id.divider)
        val cardView: CardView = view.findViewById(R.id.groupFrameCard)
        val rowLayout: LinearLayout = view.findViewById(R.id.rowItem)
        val previewImage: ImageView = view.findViewById(R.id.file_view)
        val placeholderImage: ImageView = view.findViewById(R.id.file_icon)
        private val infoButton: ImageView = view.findViewById(R.id.file_option_button)
        private val shareButton: ImageView = view.findViewById(R.id.file_share_button)
        val starIcon: ImageView = view.findViewById(R.id.pin_file)
        val selectedIcon: ImageView = view.findViewById(R.id.selected_icon)

        /**
         * The selection state in ActMain decides the outcome, so the same tap either toggles
         * selection or opens the options sheet.
         */
        private fun onItemClick(view: View?) {
            if ((activity as ActMain).hasSelection()){
                (activity as ActMain).toggleSelection(bindingAdapterPosition)
            } else {
                (activity as ActMain).showGroupOptionsSheet(arrayList[bindingAdapterPosition]!!, arrayList[bindingAdapterPosition]!!.group_name)
            }
        }

        private fun onInfoClick(view: View) {
            // Passes the group's name, date and current position along with the entry; group_name
            // must be non-null.
            if (!(activity as ActMain).hasSelection()){
                (activity as ActMain).showGroupDetailsSheet(arrayList[bindingAdapterPosition]!!, arrayList[bindingAdapterPosition]?.group_name!!, arrayList[bindingAdapterPosition]?.group_date, bindingAdapterPosition)
            }
        }

        private fun onShareClick(view: View) {
            // Same guard as the info button: ignored while a selection is active.
            if (!(activity as ActMain).hasSelection()){
                (activity as ActMain).confirmAndOpenGroup(arrayList[bindingAdapterPosition]!!, arrayList[bindingAdapterPosition]?.group_name!!, arrayList[bindingAdapterPosition]?.group_date)
            }
        }

        private fun onStarClick(view: View) {
            // Passes the entry and its current position.
            if (!(activity as ActMain).hasSelection()){
                (activity as ActMain).toggleFavoriteDocument(arrayList[bindingAdapterPosition]!!, bindingAdapterPosition)
            }
        }

        /**
         * Listeners are attached once per holder and look up bindingAdapterPosition when clicked,
         * so they stay right after recycling.
         */
        init {
            // click listener for rows
            rowLayout.setOnClickListener { view -> onItemClick(view) }
            infoButton.setOnClickListener { view -> onInfoClick(view) }
            shareButton.setOnClickListener { view -> onShareClick(view) }
            starIcon.setOnClickListener { view -> onStarClick(view) }
        }
    }

    // long press toggles selection of the row bound at this position
    private fun onItemLongClick(position: Int, view: View): Boolean {
        (activity as ActMain).toggleSelection(position)
        // Returning true consumes the long press, so the row's click listener does not also run
        // for the same gesture.
        return true
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Example: [null, a] gives types 1 and 2; a list that does not start with null has no header.
     */
    override fun getItemViewType(position: Int): Int {
        return if (arrayList[position] == null && position == 0 ){
            // header item
            1
        } else {
            // normal row item
            2
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {

        // Both the holder type and index 0 must match for the header branch.
        if (holder is MainHeaderViewHolder && i == 0){
            // view holder for header item

        } else {
            // normal file row view holder
            val holder_1 = holder as MainGroupViewHolder
            // Null entries skip all binding below.
            if (arrayList[i] != null) {

                // A non-empty pin wins over the first image, so pinned groups always show the
                // strip drawable.
                val pin = arrayList[i]!!.group_pin!!
                if (!TextUtils.isEmpty(pin)){
                    holder_1.placeholderImage.visibility = View.GONE
                    holder_1.previewImage.visibility = View.VISIBLE
                    holder_1.cardView.visibility = View.VISIBLE
                    Glide.with(activity).load(R.drawable.strip_pin).into(holder_1.previewImage)

                }
                else if (arrayList[i]?.group_first_img == null){
                    holder_1.placeholderImage.setImageResource(R.drawable.file_inactive)
                    holder_1.placeholderImage.visibility = View.VISIBLE
                    holder_1.previewImage.visibility = View.GONE
                    holder_1.cardView.visibility = View.GONE

                } else {
                    val img_path = arrayList[i]?.group_first_img!!
                    if (img_path.isEmpty()){
                        holder_1.placeholderImage.setImageResource(R.drawable.file_inactive)
                        holder_1.placeholderImage.visibility = View.VISIBLE
                        holder_1.previewImage.visibility = View.GONE
                        holder_1.cardView.visibility = View.GONE

                    } else {
                        holder_1.placeholderImage.visibility = View.GONE
                        holder_1.previewImage.visibility = View.VISIBLE
                        holder_1.cardView.visibility = View.VISIBLE
                        Glide.with(activity).load(arrayList[i]?.group_first_img).into(holder_1.previewImage)
                    }
                }


                // Both branches set the background and the check icon, so a recycled holder never
                // keeps another row's selected look.
                if (arrayList[i]!!.isSelected){
                    holder_1.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_teal_gray))
                    holder_1.selectedIcon.visibility = View.VISIBLE
                } else {
                    holder_1.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                    holder_1.selectedIcon.visibility = View.GONE

                }
                // Replaced on every bind and holds the index i from this bind; example: a row
                // bound at 3 toggles position 3 when long-pressed.
                holder_1.rowLayout.setOnLongClickListener { view -> onItemLongClick(i, view) }

                // Example: with 6 entries, only index 5 hides its divider.
                if (arrayList.size - 1 == i){
                    // hide the separator divider for the last item
                    holder_1.divider.visibility = View.GONE
                } else {
                    holder_1.divider.visibility = View.VISIBLE
                }

                // use star resource based on whether the group is favorite
                if (ActBase.isFavorite(arrayList[i]?.id.toString(), activity)){
                    Glide.with(activity).load(R.drawable.star_pinned).into(holder_1.starIcon)

                } else {
                    Glide.with(activity).load(R.drawable.star_inactive).into(holder_1.starIcon)
                }
                holder_1.nameView.text = arrayList[i]?.group_name
                holder_1.dateView.text = arrayList[i]?.group_date
                holder_1.tagView.text = arrayList[i]?.group_tag
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every row and works out view types again, so a leading null in
     * the new list becomes the header.
     */
    fun setItems(arrayList2: ArrayList<DBModel?>) {
        this.arrayList = arrayList2
        notifyDataSetChanged()
    }

    /**
     * position must be within 0 until size, or removeAt throws. Removing and then adding at the
     * same index keeps the size and every other index the same. Example: replacing index 2 of 5
     * entries leaves 5 entries with the new one at 2, and notifyItemChanged rebinds just that row.
     */
    fun replaceItem(updated: DBModel?, position: Int) {
        arrayList.removeAt(position)
        arrayList.add(position, updated)
        notifyItemChanged(position)
    }
}
