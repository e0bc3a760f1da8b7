package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.DateUtils
import com.zalmelia.ai.R

/**
 * Each entry in sizes is used as a font resource id for the label and is also the value passed to
 * the listener.
 */
class FontSizeAdapter(
    private val activity: Activity,
    private val sizes: ArrayList<*>,
    private val listener: OnSizeSelectedListener
) :
    RecyclerView.Adapter<FontSizeAdapter.FontSizeHolder>() {

    override fun getItemCount(): Int {
        return sizes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontSizeAdapter.FontSizeHolder {
        return FontSizeHolder(LayoutInflater.from(activity).inflate(R.layout.item_font_size, parent, false))
    }

    override fun onBindViewHolder(holder: FontSizeAdapter.FontSizeHolder, position: Int) {
        bindSize(holder, position)
    }


    fun bindSize(viewHolder: FontSizeAdapter.FontSizeHolder, position: Int) {
        // Entries must be Numbers, or the cast throws. An id that does not name a font resource
        // makes getFont throw.
        viewHolder.labelView.setTypeface(ResourcesCompat.getFont(activity, (sizes[position] as Number).toInt()))
        // Only the label takes clicks, not the surrounding container.
        viewHolder.labelView.setOnClickListener({ view -> onSizeClick(this@FontSizeAdapter, position, view) })
        if (position == 0) {
            viewHolder.labelView.setText("None")
        } else {
            viewHolder.labelView.setText("Sample")
        }
        // The selected row gets its own background and text color and returns early. Other rows
        // reset both, so a recycled holder shows nothing from its previous row.
        if (DateUtils.selectedSizePosition == position) {
            viewHolder.containerView.setBackground(activity.resources.getDrawable(R.drawable.font_size_selected))
            viewHolder.labelView.setTextColor(activity.resources.getColor(R.color.font_size_text_selected))
            return
        }
        viewHolder.containerView.setBackground(activity.resources.getDrawable(R.drawable.font_size_normal))
        viewHolder.labelView.setTextColor(
            activity.resources.getColor(R.color.font_size_text)
        )
    }

    inner class FontSizeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val labelView: TextView = view.findViewById<TextView>(R.id.name)
        val containerView: RelativeLayout = view.findViewById<RelativeLayout>(R.id.rowItem)

    }

    private fun onSizeClick(adapter: FontSizeAdapter, position: Int, view: View) {
        // The listener is notified before the selected position is updated.
        adapter.listener.onSizeSelected((adapter.sizes[position] as Number).toInt())
        DateUtils.selectedSizePosition = position
        adapter.notifyDataSetChanged()
    }


    fun interface OnSizeSelectedListener {
        fun onSizeSelected(value: Int)
    }
}
