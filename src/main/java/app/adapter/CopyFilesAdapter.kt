/*
 * Lists folder groups for the copy-files screen from a list of DBModel entries. A null entry at
 * position 0 becomes a frame-layout row and every other entry a folder row. getItemViewType picks
 * the row type, and onCreateViewHolder inflates the frame, grid or list layout from that type and
 * currentMode. onBindViewHolder fills folder rows with a thumbnail, a favourite mark, the name,
 * the date and the tag. Tapping a folder row passes its DBModel and group name to
 * switchToFolderView on the hosting ActCopyFiles.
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
import com.zalmelia.ai.screen.ActCopyFiles

/**
 * items may contain nulls, but only a null at index 0 gets its own row type; currentMode decides
 * the folder row layout once, when the holder is created.
 */
class CopyFilesAdapter(
        val activity: Activity,
        val items: java.util.ArrayList<DBModel?>,
        private val currentMode: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The click listener is attached once per holder and reads bindingAdapterPosition when tapped,
     * so it follows the row's current position after items move.
     */
    inner class CopyGroupHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tagView: TextView = view.findViewById(R.id.tv_tag)
        val divider: View = view.findViewById(R.id.divider)
        val cardView: CardView = view.findViewById(R.id.card_parent)
        val containerLayout: LinearLayout = view.findViewById(R.id.main_ll)
        val pinImage: ImageView = view.findViewById(R.id.imgone)
        val nameView: TextView = view.findViewById(R.id.tv_name)
        val dateView: TextView = view.findViewById(R.id.tv_date)
        val iconOne: ImageView = view.findViewById(R.id.img_one)
        val iconTwo: ImageView = view.findViewById(R.id.img_two)
        val iconThree: ImageView = view.findViewById(R.id.imgthree)
        val iconFour: ImageView = view.findViewById(R.id.imgtwo)
        val iconFive: ImageView = view.findViewById(R.id.imgfive)

        init {


            containerLayout.setOnClickListener {

                val activity1 = activity as ActCopyFiles
                // Requires the host to be ActCopyFiles and the entry at the tapped position to be
                // non-null, otherwise the cast or !! throws.
                val item = items[bindingAdapterPosition]!!
                var item1 = items[bindingAdapterPosition]!!.group_name
                activity1.switchToFolderView(item, item1)

            }


        }
    }

    inner class CopyFrameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val frameLayout: FrameLayout = itemView.findViewById(R.id.fl_one)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Example: [null, a, b] gives types 1, 2, 2. A null anywhere else gets type 2, and
     * onBindViewHolder then leaves that folder row unfilled.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] == null && position == 0) {
            1
        } else {
            2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The frame row carries no data, so nothing is bound.
        if (holder is CopyFrameHolder && position == 0) {
            return
        }
        val groupHolder = holder as CopyGroupHolder
        if (items[position] != null) {
            val item = items[position]!!
            // There are three thumbnail cases. A non-empty group_pin shows the locked icon in the
            // card. Otherwise a null or empty group_first_img shows the rounded drawable in
            // iconFour and hides the card. Any other group_first_img is loaded into the card by
            // Glide. group_pin itself must be non-null or !! throws.
            if (!TextUtils.isEmpty(item.group_pin!!)) {
                groupHolder.iconFour.visibility = View.GONE
                groupHolder.pinImage.visibility = View.VISIBLE
                groupHolder.cardView.visibility = View.VISIBLE
                Glide.with(activity).load(R.drawable.ic_doc_locked)
                    .into(groupHolder.pinImage)
            } else {
                if (item.group_first_img == null) {
                    groupHolder.iconFour.setImageResource(R.drawable.rounded)
                    groupHolder.iconFour.visibility = View.VISIBLE
                    groupHolder.pinImage.visibility = View.GONE
                    groupHolder.cardView.visibility = View.GONE
                } else {
                    if (item.group_first_img!!.isEmpty()) {
                        groupHolder.iconFour.setImageResource(R.drawable.rounded)
                        groupHolder.iconFour.visibility = View.VISIBLE
                        groupHolder.pinImage.visibility = View.GONE
                        groupHolder.cardView.visibility = View.GONE
                    } else {
                        groupHolder.iconFour.visibility = View.GONE
                        groupHolder.pinImage.visibility = View.VISIBLE
                        groupHolder.cardView.visibility = View.VISIBLE
                        Glide.with(activity).load(item.group_first_img)
                            .into(groupHolder.pinImage)
                    }
                }

            }

            // Set on every bind, so a recycled view always ends up with bgColor and a hidden
            // iconFive.
            groupHolder.containerLayout.setBackgroundColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.bgColor
                    )
            )
            groupHolder.iconFive.visibility = View.GONE


            // Only the final row hides its divider; with three items, only position 2 does.
            if (items.size - 1 == position) {
                groupHolder.divider.visibility = View.GONE
            } else {
                groupHolder.divider.visibility = View.VISIBLE
            }

            // The id is turned into a string for the favourite lookup, and the result chooses the
            // filled or grey icon for iconThree.
            if (ActBase.helpers.isFavorite(
                            "" + item.id,
                            activity
                    )
            ) {
                Glide.with(activity).load(R.drawable.ic_favorite)
                    .into(groupHolder.iconThree)
            } else {
                Glide.with(activity).load(R.drawable.ic_favorite_empty_grey)
                    .into(groupHolder.iconThree)
            }

            groupHolder.nameView.text = item.group_name
            groupHolder.dateView.text = item.group_date
            groupHolder.tagView.text = item.group_tag

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            CopyFrameHolder(
                    LayoutInflater.from(activity).inflate(R.layout.item_frame_layout, parent, false)
            )
        } else {
            // Only the exact string "Grid" selects the grid layout. Both layouts must contain
            // every id that CopyGroupHolder looks up, or creating the holder fails.
            if (currentMode == "Grid") {
                CopyGroupHolder(
                        LayoutInflater.from(activity).inflate(R.layout.item_file_grid, parent, false)
                )
            } else {
                CopyGroupHolder(
                        LayoutInflater.from(activity).inflate(R.layout.item_file_list, parent, false)
                )
            }
        }
    }

}
