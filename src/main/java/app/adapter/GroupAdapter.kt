/*
 * Renders group records for a RecyclerView, where a null entry at index 0 stands for an add-folder
 * tile and every other entry becomes a row or grid cell chosen by mode. getItemViewType picks the
 * holder kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills a
 * GroupHolder with a lock icon, cover image or empty placeholder, a favorite star and the name,
 * date and tag text. The items list is public and is read directly at bind and click time, so any
 * change to it needs a matching notify call. Tapping a row hands the record to the host activity,
 * which must be an ActMoveFiles.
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
import com.zalmelia.ai.screen.ActMoveFiles

/**
 * Adapter for displaying document groups as a list or grid.
 */
class GroupAdapter(
    val activity: Activity,
    val items: ArrayList<DBModel?>,
    private val mode: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both the grid and list layouts are bound through this holder, so each must contain every id
     * looked up here; a missing id puts null into a non-null property and fails when the holder is
     * created.
     */
    inner class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tagView: TextView = itemView.findViewById(R.id.tv_tag_gitem)
        val divider: View = itemView.findViewById(R.id.divider_gitem)
        val cardView: CardView = itemView.findViewById(R.id.card_base_group_item)
        val rootLayout: LinearLayout = itemView.findViewById(R.id.ll_root_gitem)
        val coverImage: ImageView = itemView.findViewById(R.id.iv_image_gitem)
        val nameView: TextView = itemView.findViewById(R.id.tv_name_gitem)
        val dateView: TextView = itemView.findViewById(R.id.tv_date_gitem)
        private val selectIcon: ImageView = itemView.findViewById(R.id.iv_select_item_gitem)
        private val checkIcon: ImageView = itemView.findViewById(R.id.iv_check_item_gitem)
        val starIcon: ImageView = itemView.findViewById(R.id.iv_star_item_gitem)
        val placeholderImage: ImageView = itemView.findViewById(R.id.iv_placeholder_item_gitem)
        val menuButton: ImageView = itemView.findViewById(R.id.iv_more_item_gitem)

        init {
            // The click reads adapterPosition at tap time rather than a captured index, so it
            // follows the row after moves and inserts.
            rootLayout.setOnClickListener {
                // This cast throws ClassCastException unless the adapter was built with an
                // ActMoveFiles.
                val move = activity as ActMoveFiles
                move.showDetail(items[adapterPosition]!!, items[adapterPosition]!!.group_name)
            }
        }
    }

    /**
     * Holder for the add-folder tile; binding leaves it exactly as inflated.
     */
    inner class AddHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val frame: FrameLayout = itemView.findViewById(R.id.fl_addGroup_afiles)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Only a null at index 0 gets type 1. For [null, A, B] the types are 1, 2, 2; a null at
        // any other index gets type 2 and is left unfilled by onBindViewHolder.
        return if (position == 0 && items[position] == null) 1 else 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddHolder && position == 0) {
            return // Add folder button remains static
        }

        (holder as GroupHolder).apply {
            if (items[position] == null) return@apply

            // Load Image based on data source
            val isEncrypted = !TextUtils.isEmpty(items[position]!!.group_pin!!)
            
            // A non-empty group_pin marks the group as locked, and the lock drawable replaces the
            // cover whatever group_first_img holds; a null group_pin throws at the !! above, while
            // an empty one takes the unlocked branch.
            if (isEncrypted) {
                // Locked State
                placeholderImage.visibility = View.GONE
                coverImage.visibility = View.VISIBLE
                cardView.visibility = View.VISIBLE
                
                Glide.with(activity)
                    .load(R.drawable.ic_lock_step)
                    .into(coverImage)
            } else {
                // Unlocked State
                if (items[position]!!.group_first_img == null ||
                    items[position]!!.group_first_img!!.isEmpty()) {
                    
                    // Every branch sets all three visibilities because recycled holders keep
                    // whatever state the previous row left.
                    placeholderImage.setImageResource(R.drawable.ic_no_files)
                    placeholderImage.visibility = View.VISIBLE
                    coverImage.visibility = View.GONE
                    cardView.visibility = View.GONE
                } else {
                    placeholderImage.visibility = View.GONE
                    coverImage.visibility = View.VISIBLE
                    cardView.visibility = View.VISIBLE

                    Glide.with(activity)
                        .load(items[position]!!.group_first_img)
                        .into(coverImage)
                }
            }

            // Set background color
            rootLayout.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.bg_item_unselected
                )
            )

            // The menu button is hidden for every group row in this adapter.
            menuButton.visibility = View.GONE

            // Set divider visibility
            if (items.size - 1 == position) {
                // Only the last index hides its divider: with 5 items, position 4 has none and 0
                // to 3 show one. A leading null entry still counts toward the size.
                divider.visibility = View.GONE
            } else {
                divider.visibility = View.VISIBLE
            }

            // Set favorite icon
            if (ActBase.helpers.isFavorite("" + items[position]!!.id, activity)) {
                // The favorite lookup is keyed by the record id turned into a string. Both
                // branches load a drawable, so a recycled row never keeps the previous row's star.
                Glide.with(activity)
                    .load(R.drawable.ic_star_full)
                    .into(starIcon)
            } else {
                Glide.with(activity)
                    .load(R.drawable.ic_star_empty)
                    .into(starIcon)
            }

            // Set text data
            nameView.text = items[position]!!.group_name
            dateView.text = items[position]!!.group_date
            tagView.text = items[position]!!.group_tag
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 1 comes only from the leading null entry in getItemViewType.
        return if (viewType == 1) {
            AddHolder(
                LayoutInflater.from(activity).inflate(R.layout.layout_add_folder, parent, false)
            )
        } else {
            // Only the exact string "Grid" selects the grid layout; any other mode, including
            // "grid", gets the list layout.
            val layout = if (mode == "Grid") R.layout.item_document_grid else R.layout.item_document_list
            GroupHolder(LayoutInflater.from(activity).inflate(layout, parent, false))
        }
    }
}
