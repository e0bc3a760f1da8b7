/*
 * Shows five colour-filter choices, each drawn as the same icon bitmap tinted by one entry of
 * DateUtils.colorFilters, and keeps track of which one is selected. The labels and filters are
 * loaded once in init. bindItem paints each row and highlights the row whose position equals
 * selectedIndex. A tap stores that position, reports it to the hosting ActToolsDocument and
 * rebinds every row so the highlight moves.
 */
package app.adapter

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.ColorFilter
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmelia.ai.R
import com.zalmelia.ai.screen.ActToolsDocument
import app.dialogs.DateUtils

class ColorPickerAdapter(private val activity: Activity) : RecyclerView.Adapter<ColorPickerAdapter.ColorHolder>() {
    /**
     * Starts at 0, so the "None" row is highlighted before any tap.
     */
    private var selectedIndex = 0
    private val colors = java.util.ArrayList<Pair<String, Any>>()

    init {
        // Indexes 0 to 4 are read, so colorFilters must hold at least five entries or construction
        // throws; each value is later cast to ColorFilter.
        colors.add(Pair("None", DateUtils.colorFilters[0]))
        colors.add(Pair("Color 1", DateUtils.colorFilters[1]))
        colors.add(Pair("Color 2", DateUtils.colorFilters[2]))
        colors.add(Pair("Color 3", DateUtils.colorFilters[3]))
        colors.add(Pair("Color 4", DateUtils.colorFilters[4]))
    }

    inner class ColorHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.img_icon)
        val containerLayout: LinearLayout = view.findViewById(R.id.ll_parent)
        val labelView: TextView = view.findViewById(R.id.tv_name)
    }

    override fun getItemCount(): Int = colors.size

    override fun onBindViewHolder(holder: ColorHolder, position: Int) {
        holder.bindItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder =
        ColorHolder(
            LayoutInflater.from(activity).inflate(R.layout.item_tools, parent, false)
        )

    fun ColorHolder.bindItem(position: Int) {
        iconView.setImageBitmap(DateUtils.iconBitmap)
        // The value is stored as Any, so anything that is not a ColorFilter throws
        // ClassCastException here.
        iconView.colorFilter = colors[position].second as ColorFilter
        labelView.text = colors[position].first

        if (selectedIndex == position) {
            containerLayout.backgroundTintList =
                ColorStateList.valueOf(activity.resources.getColor(R.color.checkedColor))
            labelView.setTextColor(activity.resources.getColor(R.color.white))
        } else {
            containerLayout.backgroundTintList =
                ColorStateList.valueOf(activity.resources.getColor(R.color.white))
            labelView.setTextColor(activity.resources.getColor(R.color.black))
        }



        // The listener captures this bind's position and requires the host to be ActToolsDocument;
        // notifyDataSetChanged then rebinds all rows, clearing the old highlight.
        itemView.setOnClickListener {
            selectedIndex = position
            val activity1 = activity as ActToolsDocument
            activity1.onColorSelected(position)
            notifyDataSetChanged()


        }


    }
}
