/*
 * Turns a list of DBModel entries into RecyclerView rows for the import screen. getItemViewType
 * maps a null entry at index 0 to header type 1 and every other index to group-row type 2, and
 * onCreateViewHolder picks the layout and holder from that type. For a row, onBindViewHolder fills
 * the thumbnail first: the pin strip if group_pin is non-empty, then the group's first image, then
 * an inactive file icon. It then fills the text and the divider. A tap casts the host activity to
 * ActImportFiles and hands it the tapped entry, so the adapter only works inside that activity.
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
import com.zalmelia.ai.screen.ActImportFiles
import java.util.ArrayList

/**
 * Keeps the caller's list by reference and reads it by position on every bind and click, so
 * entries changed by the caller show up on the next bind.
 */
class ImportGroupAdapter(
    val activity: Activity,
    val arrayList: ArrayList<DBModel?>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // create a new view
        val itemView: View
        // Type 1 only comes from a null entry at position 0, so every other position inflates the
        // list-row layout.
        if (i == 1) {
            //header placeholder
            itemView = LayoutInflater.from(activity).inflate(R.layout.main_header_layout, viewGroup, false)
            // Returns early so the header view is never wrapped in an ImportGroupViewHolder, whose
            // lookups expect the row layout's views.
            return ImportHeaderViewHolder(itemView)

        } else {
            // normal doc item (list mode)
            itemView = LayoutInflater.from(activity).inflate(R.layout.import_group_item, viewGroup, false)
        }
        return ImportGroupViewHolder(itemView)
    }


    /**
     * onBindViewHolder leaves the header untouched, so it shows its layout exactly as inflated.
     */
    inner class ImportHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // views for header
        private val frame: FrameLayout = itemView.findViewById(R.id.frame)

    }// Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    inner class ImportGroupViewHolder(view: View) : RecyclerView.ViewHolder(view){
        // views used for (normal) file rows
        val tagView: TextView = view.findViewById(R.id.tag)
        val nameView: TextView = view.findViewById(R.id.name)
        val dateView: TextView = view.findViewById(R.id.date)
        val divider: View = view.findViewById(R.id.divider)
        val cardView: CardView = view.findViewById(R.id.groupFrameCard)
        val rowLayout: LinearLayout = view.findViewById(R.id.rowItem)
        val previewImage: ImageView = view.findViewById(R.id.file_view)
        val placeholderImage: ImageView = view.findViewById(R.id.file_icon)
        private val selectedIcon: ImageView = view.findViewById(R.id.selected_icon)


        private fun onItemClick(view: View?) {
            openGroupFile()
        }

        /**
         * Reads bindingAdapterPosition when the tap happens, not when the row was bound, so the
         * entry passed matches the row's current place; the entry there must be non-null.
         */
        private fun openGroupFile(){
            val files = activity as ActImportFiles
            files.verifyAndRoute(arrayList[bindingAdapterPosition]!!, arrayList[bindingAdapterPosition]!!.group_name)
        }

        //click listener for rows
        init {
            // Set once per holder at creation; because it resolves the position at tap time,
            // recycled holders need no new listener on each bind.
            rowLayout.setOnClickListener { view -> onItemClick(view) }
        }
    }



    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Example: [null, a, b] gives types 1, 2, 2; a null at index 1 still gets type 2 and a row
     * view.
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

        if (holder is ImportHeaderViewHolder && i == 0){
            // view holder for header item

        } else {
            // normal file row view holder
            val holder_1 = holder as ImportGroupViewHolder
            // Null entries skip all binding below.
            if (arrayList[i] != null) {

                // A non-empty pin wins over any thumbnail, so a pinned group always shows the
                // strip drawable in the card.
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
                // Reset on every bind because holders are recycled from other positions.
                holder_1.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))

                // Example: with 5 entries, only index 4 hides its divider.
                if (arrayList.size - 1 == i){
                    // hide the separator divider for the last item
                    holder_1.divider.visibility = View.GONE
                } else {
                    holder_1.divider.visibility = View.VISIBLE
                }

                // Text goes in last, after the thumbnail and divider are settled.
                holder_1.nameView.text = arrayList[i]?.group_name
                holder_1.dateView.text = arrayList[i]?.group_date
                holder_1.tagView.text = arrayList[i]?.group_tag
            }
        }
    }
}
