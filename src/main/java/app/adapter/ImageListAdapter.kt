/*
 * Shows images from a list of string sources as Glide previews, each with save and delete buttons
 * whose taps are reported by index to an ImageActionListener. Whether the delete button appears is
 * fixed for the whole list by showDelete at construction. The adapter keeps no selection state of
 * its own, so the listener decides what each index means.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.zalmelia.ai.R

/**
 * Adapter for displaying a list of images with delete and save actions.
 */
class ImageListAdapter(
    private val activity: Activity,
    private val items: ArrayList<String>,
    private val showDelete: Boolean,
    private val listener: ImageActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val preview: ImageView = view.findViewById(R.id.iv_image_item)
        val btnSave: ImageView = view.findViewById(R.id.btn_save_item)
        val btnDelete: ImageView = view.findViewById(R.id.btn_delete_item)
        val container: RelativeLayout = view.findViewById(R.id.rl_root_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        return ImageHolder(
            LayoutInflater.from(activity).inflate(R.layout.item_image, parent, false)
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only ImageHolder instances.
        bindImage(holder as ImageHolder, position)
    }

    fun bindImage(viewHolder: ImageHolder, position: Int) {
        with(viewHolder) {
            Glide.with(activity)
                .load(items[position])
                .into(preview)

            // The background is reset on every bind so a recycled holder does not carry over a
            // previous look.
            container.setBackgroundResource(R.drawable.selectable_bg_default)

            // GONE rather than INVISIBLE makes the hidden delete button take no space; its click
            // listener is still attached below.
            if (showDelete) {
                btnDelete.visibility = View.VISIBLE
            } else {
                btnDelete.visibility = View.GONE
            }

            // Each listener captures the position passed to this bind. If items change without a
            // rebind, the listener receives that earlier index.
            btnSave.setOnClickListener {
                listener.onItemSelect(position)
            }

            btnDelete.setOnClickListener {
                listener.onItemRemove(position)
            }

            container.setOnClickListener {
                listener.onItemRemove(position)
            }
        }
    }

    /**
     * Both callbacks receive indexes into the items list given to the adapter.
     */
    interface ImageActionListener {
        fun onItemSelect(position: Int)
        fun onItemRemove(position: Int)
    }
}
