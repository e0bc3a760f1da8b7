/*
 * Shows font choices for a watermark, each label set in the font resource whose id is the list
 * entry. Selection is kept in the shared DateUtils.selectedWatermarkFontPosition. bindFont styles
 * the selected row with its own background and text colour. A click reports the id through
 * OnFontSelectedListener, stores the position and rebinds all rows.
 */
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
 * Each entry in fonts is used as a font resource id for the label and is also the value passed to
 * the listener.
 */
class WatermarkFontAdapter(
    private val activity: Activity,
    private val fonts: ArrayList<*>,
    private val listener: OnFontSelectedListener
) :
    RecyclerView.Adapter<WatermarkFontAdapter.WatermarkFontHolder>() {

    override fun getItemCount(): Int {
        return fonts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatermarkFontAdapter.WatermarkFontHolder {
        return WatermarkFontHolder(LayoutInflater.from(activity).inflate(R.layout.item_font_size, parent, false))
    }

    override fun onBindViewHolder(holder: WatermarkFontAdapter.WatermarkFontHolder, position: Int) {
        bindFont(holder, position)
    }


    fun bindFont(viewHolder: WatermarkFontAdapter.WatermarkFontHolder, position: Int) {
        // Entries are read as Number and converted to Int, so any boxed numeric type is accepted.
        // Each value must still be a valid font resource id.
        viewHolder.labelView.setTypeface(ResourcesCompat.getFont(activity, (fonts[position] as Number).toInt()))
        // Only the label is clickable here, not the whole row. The lambda captures this bind's
        // position, which stays correct because every click rebinds all rows.
        viewHolder.labelView.setOnClickListener({ view -> onFontClick(this@WatermarkFontAdapter, position, view) })
        // Position 0 reads None and the remaining rows read Sample.
        if (position == 0) {
            viewHolder.labelView.setText("None")
        } else {
            viewHolder.labelView.setText("Sample")
        }
        // The selected row returns early after its own styling, so the normal background and
        // colour below apply only to other rows. Both paths set both values, which recycled rows
        // need.
        if (DateUtils.selectedWatermarkFontPosition == position) {
            viewHolder.containerView.setBackground(activity.resources.getDrawable(R.drawable.font_size_selected))
            viewHolder.labelView.setTextColor(activity.resources.getColor(R.color.font_size_text_selected))
            return
        }
        viewHolder.containerView.setBackground(activity.resources.getDrawable(R.drawable.font_size_normal))
        viewHolder.labelView.setTextColor(
            activity.resources.getColor(R.color.font_size_text)
        )
    }

    inner class WatermarkFontHolder(view: View) : RecyclerView.ViewHolder(view) {
        val labelView: TextView = view.findViewById<TextView>(R.id.name)
        val containerView: RelativeLayout = view.findViewById<RelativeLayout>(R.id.rowItem)

    }

    private fun onFontClick(adapter: WatermarkFontAdapter, position: Int, view: View) {
        // The listener learns of the choice before the position is stored and the list is redrawn.
        adapter.listener.onFontSelected((adapter.fonts[position] as Number).toInt())
        DateUtils.selectedWatermarkFontPosition = position
        adapter.notifyDataSetChanged()
    }


    /**
     * Declared as a fun interface so callers can pass a lambda as the listener.
     */
    fun interface OnFontSelectedListener {
        fun onFontSelected(fontId: Int)
    }
}
