/*
 * Lists signature folder groups from DBModel entries. A null at position 0 becomes a frame-layout
 * row and every other entry a folder row inflated from item_sign_layout. getItemViewType picks the
 * row type and onCreateViewHolder inflates the matching layout. onBindViewHolder fills folder rows
 * with a thumbnail, the name, the date and the tag. Tapping a folder row passes its DBModel and
 * group name to authenticateAndOpen on the hosting ActCsSign.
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
import com.zalmelia.ai.screen.ActCsSign

class SignGroupAdapter(val activity: Activity, val items: java.util.ArrayList<DBModel?>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The listener is attached once per holder and reads bindingAdapterPosition at tap time rather
     * than a position captured when the row was bound.
     */
    inner class SignGroupHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tagView: TextView = view.findViewById(R.id.tv_tag)
        val divider: View = view.findViewById(R.id.divider)
        val cardView: CardView = view.findViewById(R.id.card_parent)
        val containerLayout: LinearLayout = view.findViewById(R.id.main_ll)
        val pinImage: ImageView = view.findViewById(R.id.imgone)
        val nameView: TextView = view.findViewById(R.id.tv_name)
        val dateView: TextView = view.findViewById(R.id.tv_date)

        val placeholderImage: ImageView = view.findViewById(R.id.imgtwo)

        val extraImage: ImageView = view.findViewById(R.id.imgfive)

        init {


            containerLayout.setOnClickListener {
                val activity1 = activity as ActCsSign
                // Requires the host to be ActCsSign and a non-null entry at the tapped position;
                // otherwise the cast or !! throws.
                val item = items[bindingAdapterPosition]!!
                var item1 = items[bindingAdapterPosition]!!.group_name
                activity1.authenticateAndOpen(item, item1)
            }
        }
    }

    inner class SignFrameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val frameLayout: FrameLayout = itemView.findViewById(R.id.fl_one)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Example: [null, a] gives types 1 and 2. A null at any later index gets type 2, and that
     * folder row is left unfilled.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] == null && position == 0) {
            1
        } else {
            2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The frame row carries no data to bind.
        if (holder is SignFrameHolder && position == 0) {
            return
        }
        val groupHolder = holder as SignGroupHolder
        if (items[position] != null) {
            val item = items[position]!!
            // A non-empty group_pin shows the locked icon. Otherwise a null or empty
            // group_first_img falls back to the rounded placeholder with the card hidden, and any
            // other value is loaded by Glide. group_pin must be non-null, or !! throws.
            if (!TextUtils.isEmpty(item.group_pin!!)) {
                groupHolder.placeholderImage.visibility = View.GONE
                groupHolder.pinImage.visibility = View.VISIBLE
                groupHolder.cardView.visibility = View.VISIBLE
                Glide.with(activity).load(R.drawable.ic_doc_locked)
                    .into(groupHolder.pinImage)
            } else {
                if (item.group_first_img == null) {
                    groupHolder.placeholderImage.setImageResource(R.drawable.rounded)
                    groupHolder.placeholderImage.visibility = View.VISIBLE
                    groupHolder.pinImage.visibility = View.GONE
                    groupHolder.cardView.visibility = View.GONE
                } else {
                    if (item.group_first_img!!.isEmpty()) {
                        groupHolder.placeholderImage.setImageResource(R.drawable.rounded)
                        groupHolder.placeholderImage.visibility = View.VISIBLE
                        groupHolder.pinImage.visibility = View.GONE
                        groupHolder.cardView.visibility = View.GONE
                    } else {
                        groupHolder.placeholderImage.visibility = View.GONE
                        groupHolder.pinImage.visibility = View.VISIBLE
                        groupHolder.cardView.visibility = View.VISIBLE
                        Glide.with(activity).load(item.group_first_img)
                            .into(groupHolder.pinImage)
                    }
                }
            }


            // Reapplied on every bind, so a recycled view always gets bgColor.
            groupHolder.containerLayout.setBackgroundColor(
                    ContextCompat.getColor(
                            activity,
                            R.color.bgColor
                    )
            )

            // Only the last position hides its divider; for five items that is position 4.
            if (items.size - 1 == position) {
                groupHolder.divider.visibility = View.GONE
            } else {
                groupHolder.divider.visibility = View.VISIBLE
            }
            groupHolder.nameView.text = item.group_name
            groupHolder.dateView.text = item.group_date
            groupHolder.tagView.text = item.group_tag

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            SignFrameHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_frame_layout, parent, false)
            )
        } else {
            // Every folder row uses this one layout, which must provide each id that
            // SignGroupHolder looks up.
            SignGroupHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_sign_layout, parent, false)
            )
        }
    }

}
