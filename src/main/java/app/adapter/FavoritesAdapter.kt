/*
 * Lists groups in a RecyclerView hosted by ActFavorites, with an optional header row when the
 * first entry is null. getItemViewType picks the row kind, and onCreateViewHolder inflates a
 * header, a grid card or a list row from that type and currentMode. onBindViewHolder fills group
 * rows from DBModel fields and from the favourite state held by ActBase. Click listeners are
 * attached once per GroupHolder and forward to ActFavorites using the holder's current adapter
 * position. replaceItem swaps one model in place and redraws only that row.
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
import com.zalmelia.ai.screen.ActFavorites

class FavoritesAdapter(
    var activity: Activity,
    var items: ArrayList<DBModel?>,
    private val currentMode: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // A null entry at the first position is shown with the header layout
    override fun getItemViewType(position: Int): Int {
        // Only position 0 can become a header. A null at any other position still gets type 2 and
        // a GroupHolder, and binding then stops early.
        if (items[position] == null && position == 0) {
            return 1
        }
        return 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            return AdHolder(LayoutInflater.from(activity).inflate(R.layout.main_header_layout, parent, false))
        }
        // Any currentMode other than exactly "Grid" uses the list row layout.
        val itemView = if (currentMode == "Grid") LayoutInflater.from(activity)
            .inflate(R.layout.group_card, parent, false) else LayoutInflater.from(activity)
            .inflate(R.layout.group_item, parent, false)
        return GroupHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows carry no data, so nothing is bound into them.
        if (holder is AdHolder && position == 0) {
            return
        }
        val gh = holder as GroupHolder
        // Null entries past the header are skipped without touching the row's views.
        if (items[position] == null) {
            return
        }
        // The checks run in order, so a non-empty pin wins over any first image: a group with both
        // a pin and an image still shows the pin strip. Only when there is no pin does
        // group_first_img choose between the placeholder icon and a thumbnail.
        if (!TextUtils.isEmpty(items[position]!!.group_pin!!)) {
            gh.placeholderIcon.visibility = View.GONE
            gh.imageView.visibility = View.VISIBLE
            gh.cardView.visibility = View.VISIBLE
            Glide.with(activity).load(R.drawable.strip_pin).into(gh.imageView)
        } else if (items[position]!!.group_first_img == null) {
            gh.placeholderIcon.setImageResource(R.drawable.file_inactive)
            gh.placeholderIcon.visibility = View.VISIBLE
            gh.imageView.visibility = View.GONE
            gh.cardView.visibility = View.GONE
        } else if (items[position]!!.group_first_img!!.isEmpty()) {
            gh.placeholderIcon.setImageResource(R.drawable.file_inactive)
            gh.placeholderIcon.visibility = View.VISIBLE
            gh.imageView.visibility = View.GONE
            gh.cardView.visibility = View.GONE
        } else {
            gh.placeholderIcon.visibility = View.GONE
            gh.imageView.visibility = View.VISIBLE
            gh.cardView.visibility = View.VISIBLE
            // Glide loads whatever group_first_img holds into the thumbnail, and the card is made
            // visible for it.
            Glide.with(activity).load(items[position]!!.group_first_img).into(gh.imageView)
        }
        // Both branches set the background and the check icon, because a recycled holder keeps the
        // previous row's state.
        if (items[position]!!.isSelected) {
            gh.rootLayout.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_teal_gray
                )
            )
            gh.checkIcon.visibility = View.VISIBLE
        } else {
            gh.rootLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
            gh.checkIcon.visibility = View.GONE
        }
        // Only the last row hides its divider. With 5 items, position 4 has none and positions 0
        // to 3 show one.
        if (itemCount - 1 == position) {
            gh.dividerView.visibility = View.GONE
        } else {
            gh.dividerView.visibility = View.VISIBLE
        }
        // The id is turned into a string by concatenation before the lookup. Both outcomes set the
        // star, so a recycled row never keeps an old icon.
        if (ActBase.isFavorite("" + items[position]!!.id, activity)) {
            Glide.with(activity).load(R.drawable.star_pinned).into(gh.favoriteIcon)
        } else {
            Glide.with(activity).load(R.drawable.star_inactive).into(gh.favoriteIcon)
        }
        gh.nameView.text = items[position]!!.group_name
        gh.dateView.text = items[position]!!.group_date
        gh.tagView.text = items[position]!!.group_tag
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Removing and then inserting at the same index keeps the list size and order unchanged. The
     * position must be within 0 until items.size, or removeAt throws. Only that one row is
     * rebound.
     */
    fun replaceItem(model: DBModel, position: Int) {
        items.removeAt(position)
        items.add(position, model)
        notifyItemChanged(position)
    }

    /**
     * Requires the hosting activity to be ActFavorites. The row is looked up by
     * bindingAdapterPosition at click time, so it follows the row after earlier inserts or
     * removals.
     */
    private fun onRowClick(adapter: FavoritesAdapter, holder: GroupHolder, view: View) {
        val favorites = adapter.activity as ActFavorites
        val model = adapter.items[holder.bindingAdapterPosition]!!
        favorites.openAlbum(model, adapter.items[holder.bindingAdapterPosition]!!.group_name)
    }

    private fun onShareClick(adapter: FavoritesAdapter, holder: GroupHolder, view: View) {
        val favorites = adapter.activity as ActFavorites
        val model = adapter.items[holder.bindingAdapterPosition]!!
        // group_name must be non-null here, unlike in onRowClick, which passes it unchecked.
        val groupName = adapter.items[holder.bindingAdapterPosition]!!.group_name!!
        favorites.shareGroup(model, groupName, adapter.items[holder.bindingAdapterPosition]!!.group_date)
    }

    /**
     * Passes the current position along with the model so the activity can address that row.
     */
    private fun onToggleClick(adapter: FavoritesAdapter, holder: GroupHolder, view: View) {
        val favorites = adapter.activity as ActFavorites
        favorites.toggleFavorite(adapter.items[holder.bindingAdapterPosition]!!, holder.bindingAdapterPosition)
    }

    /**
     * Holder for the header row. onBindViewHolder binds nothing into it.
     */
    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val frame: FrameLayout

        init {
            frame = itemView.findViewById(R.id.frame)
        }
    }

    inner class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val actionButton: ImageView
        val cardView: CardView
        val checkIcon: ImageView
        val dateView: TextView
        val dividerView: View
        val favoriteIcon: ImageView
        val imageView: ImageView
        val infoIcon: ImageView
        val nameView: TextView
        val placeholderIcon: ImageView
        val rootLayout: LinearLayout
        val tagView: TextView

        init {
            cardView = itemView.findViewById<CardView>(R.id.groupFrameCard)
            imageView = itemView.findViewById<ImageView>(R.id.file_view)
            rootLayout = itemView.findViewById<LinearLayout>(R.id.rowItem)
            nameView = itemView.findViewById<TextView>(R.id.name)
            dateView = itemView.findViewById<TextView>(R.id.date)
            tagView = itemView.findViewById<TextView>(R.id.tag)
            placeholderIcon = itemView.findViewById<ImageView>(R.id.file_icon)
            infoIcon = itemView.findViewById<ImageView>(R.id.file_option_button)
            actionButton = itemView.findViewById<ImageView>(R.id.file_share_button)
            dividerView = itemView.findViewById<View>(R.id.divider)
            checkIcon = itemView.findViewById<ImageView>(R.id.selected_icon)
            favoriteIcon = itemView.findViewById<ImageView>(R.id.pin_file)
            // Listeners are set once per holder here, not on each bind. That is why the handlers
            // read bindingAdapterPosition instead of a position captured during binding.
            rootLayout.setOnClickListener({ view: View ->
                this@FavoritesAdapter.onRowClick(
                    this@FavoritesAdapter,
                    this@GroupHolder,
                    view
                )
            })
            // The options button is always hidden in this list.
            infoIcon.visibility = View.GONE
            actionButton.setOnClickListener({ view: View ->
                this@FavoritesAdapter.onShareClick(
                    this@FavoritesAdapter,
                    this@GroupHolder,
                    view
                )
            })
            favoriteIcon.setOnClickListener({ view: View ->
                this@FavoritesAdapter.onToggleClick(
                    this@FavoritesAdapter,
                    this@GroupHolder,
                    view
                )
            })
        }
    }
}
