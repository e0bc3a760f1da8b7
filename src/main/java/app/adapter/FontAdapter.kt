/*
 * Shows one row per font file name in fonts, with each label drawn in the typeface loaded from
 * assets under "font/". The selected row is tracked in the shared DateUtils.selectedFontPosition.
 * bindFont reads it to pick the row background. A click applies the typeface to the hosting
 * ActToolsDocument, writes the new position and rebinds every row so the highlight moves.
 */
package app.adapter

import android.app.Activity
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.DateUtils
import com.zalmelia.ai.R
import com.zalmelia.ai.screen.ActToolsDocument

class FontAdapter(private val activity: Activity, private val fonts: ArrayList<*>) :
    RecyclerView.Adapter<FontAdapter.FontHolder>() {

    override fun getItemCount(): Int{
        return fonts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontAdapter.FontHolder {
        return FontHolder(LayoutInflater.from(activity).inflate(R.layout.item_font, parent, false))
    }

    override fun onBindViewHolder(holder: FontAdapter.FontHolder, position: Int) {
        bindFont(holder, position)
    }

    fun bindFont(viewHolder: FontAdapter.FontHolder, position: Int) {
        // The typeface is created from assets again on every bind, so each entry must name a file
        // under the font folder.
        viewHolder.labelView.setTypeface(Typeface.createFromAsset(activity.assets, "font/" + fonts[position]))
        // The lambda captures this bind's position. That position stays current because every
        // click triggers a full rebind.
        viewHolder.containerView.setOnClickListener { view -> onFontClick(this@FontAdapter, position, view) }
        // Position 0 is labelled None, and every other row shows Sample in its own font.
        if (position == 0) {
            viewHolder.labelView.setText("None")
        } else {
            viewHolder.labelView.setText("Sample")
        }
        if (DateUtils.selectedFontPosition == position) {
            viewHolder.containerView.setBackground(activity.resources.getDrawable(R.drawable.font_row_selected))
        } else {
            viewHolder.containerView.setBackground(activity.resources.getDrawable(R.drawable.font_row_normal))
        }
    }


    inner class FontHolder(view: View) : RecyclerView.ViewHolder(view) {
        val labelView: TextView = view.findViewById<TextView>(R.id.name)
        val containerView: RelativeLayout = view.findViewById<RelativeLayout>(R.id.rowItem)

    }

    // Applies the chosen asset font to the document and remembers the selection
    private fun onFontClick(adapter: FontAdapter, position: Int, view: View) {
        Log.e("font", "onClick: " + adapter.fonts[position])
        (adapter.activity as ActToolsDocument).applyFont(
            Typeface.createFromAsset(adapter.activity.assets, "font/" + adapter.fonts[position])
        )
        // The position is stored before notifying, so the rebind highlights the new row and clears
        // the old one.
        DateUtils.selectedFontPosition = position
        adapter.notifyDataSetChanged()
    }
}
