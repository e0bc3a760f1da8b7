package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.EditDocumentModel
import com.zalmelia.ai.data_models.EditDocumentTypeModel

/**
 * Adapter for displaying a list of available tools and handling tool selection.
 * 
 * This adapter manages the display of editing tools and notifies the listener
 * when a tool is selected.
 * 
 * @property listener Interface to handle tool selection events.
 */
class ToolAdapter(
    private val listener: ToolListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only one tool, Signature, is ever added, so the list always has exactly one row.
     */
    private val items = ArrayList<EditDocumentModel>()

    init {
        items.add(EditDocumentModel(
            R.drawable.ic_sign_step,
            EditDocumentTypeModel.SIGNATURE,
            "Signature"
        ))
    }

    /**
     * ViewHolder for tool items.
     */
    inner class ToolHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_icon_item)
        val nameView: TextView = itemView.findViewById(R.id.tv_name_gitem)

        private val container: RelativeLayout = itemView.findViewById(R.id.ll_root_gitem)
    }

    /**
     * Callback interface for tool selection events.
     */
    interface ToolListener {
        fun onToolSelected(type: EditDocumentTypeModel)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindTool(holder as ToolHolder, position)
    }

    fun bindTool(viewHolder: ToolHolder, position: Int) {
        with(viewHolder) {
            iconView.setImageResource(items[position].tool_icon)
            nameView.text = items[position].icon_name

            // The listener reads the item at click time, using the position captured at bind.
            itemView.setOnClickListener {
                listener.onToolSelected(items[position].editToolType)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolHolder {
        return ToolHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_tool, parent, false)
        )
    }
}
