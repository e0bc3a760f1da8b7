/*
 * Shows files or pages as a grid of cells. Each cell has a picture, a label, a selected mark and
 * an optional remove button. The base adapter binds each cell by calling four per-position hooks
 * plus an optional remove callback. Each subclass fills those hooks from its own list and forwards
 * taps to its listener. The adapters never change selection themselves: they only display each
 * item's isSelected and report taps.
 */
package adapters

import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.PdfFile
import com.zalmelia.ai.data_models.PdfThumbnail

/** A grid of pages or files: picture, name, selected mark and (where offered) a remove button. */
abstract class ThumbnailGridAdapter(private val activity: Activity) : RecyclerView.Adapter<ThumbnailGridAdapter.Holder>() {

    /**
     * Looks up the four child views of one inflated item_thumbnail cell once, so rebinding a
     * recycled cell does no further lookups.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.thumb_image)
        val name: TextView = view.findViewById(R.id.thumb_name)
        val selected: View = view.findViewById(R.id.thumb_selected)
        val remove: View = view.findViewById(R.id.thumb_remove)
    }

    abstract fun bitmap(position: Int): Bitmap?
    abstract fun name(position: Int): String
    abstract fun isSelected(position: Int): Boolean
    abstract fun onTap(position: Int)
    /**
     * Null hides the remove button in every cell; subclasses that allow removal override it with a
     * lambda.
     */
    open val onRemove: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_thumbnail, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.image.setImageBitmap(bitmap(position))
        holder.name.text = name(position)
        holder.selected.visibility = if (isSelected(position)) View.VISIBLE else View.GONE
        // The position is read when the click happens, not captured at bind time, so a tap reports
        // the item's current place after earlier items move.
        holder.itemView.setOnClickListener { onTap(holder.bindingAdapterPosition) }
        // Read once into a local so the button's visibility and its click action come from the
        // same value.
        val remove = onRemove
        holder.remove.visibility = if (remove != null) View.VISIBLE else View.GONE
        holder.remove.setOnClickListener { remove?.invoke(holder.bindingAdapterPosition) }
    }
}

/** PDFs to merge, tapped in order. */
class PdfFileAdapter(activity: Activity, private val files: ArrayList<PdfFile>, private val listener: OnItemActionListener) :
    ThumbnailGridAdapter(activity) {
    interface OnItemActionListener {
        fun onToggle(position: Int)
        fun onRemove(position: Int)
    }

    override fun getItemCount() = files.size
    /**
     * The file's first thumbnail, or null when it has none, which leaves the cell's image empty.
     */
    override fun bitmap(position: Int) = files[position].thumbnail.firstOrNull()
    override fun name(position: Int): String = files[position].name
    override fun isSelected(position: Int) = files[position].isSelected
    /**
     * Only reports the tap; the selected mark changes once the listener updates the item and the
     * cell is bound again.
     */
    override fun onTap(position: Int) = listener.onToggle(position)
    override val onRemove: ((Int) -> Unit)? = { listener.onRemove(it) }
}

/** Pages to arrange, tapped in order. */
class ThumbnailAdapter(activity: Activity, private val pages: ArrayList<PdfThumbnail>, private val listener: OnItemActionListener) :
    ThumbnailGridAdapter(activity) {
    interface OnItemActionListener {
        fun onToggle(position: Int)
        fun onRemove(position: Int)
    }

    override fun getItemCount() = pages.size
    override fun bitmap(position: Int) = pages[position].bitmap
    /**
     * Labels are 1-based, e.g. position 0 shows "1".
     */
    override fun name(position: Int) = "${position + 1}"
    override fun isSelected(position: Int) = pages[position].isSelected
    override fun onTap(position: Int) = listener.onToggle(position)
    override val onRemove: ((Int) -> Unit)? = { listener.onRemove(it) }
}

/** Pages to pick one from. */
class ThumbnailTextAdapter(activity: Activity, private val pages: ArrayList<PdfThumbnail>, private val listener: OnItemClickListener) :
    ThumbnailGridAdapter(activity) {
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun getItemCount() = pages.size
    override fun bitmap(position: Int) = pages[position].bitmap
    override fun name(position: Int) = "${position + 1}"
    /**
     * Cells here are never marked selected; a tap just reports the chosen page.
     */
    override fun isSelected(position: Int) = false
    override fun onTap(position: Int) = listener.onItemClick(position)
}
