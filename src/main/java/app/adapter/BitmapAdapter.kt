/*
 * Shows a list of bitmaps in a RecyclerView, one row per bitmap, with its 1-based page number
 * beside the image. Rows are inflated from row_page_image and filled through bindPage. setBitmaps
 * swaps in a whole new list and redraws every row.
 */
package app.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmelia.ai.R

import java.util.ArrayList

class BitmapAdapter(
    private val activity: Activity,
    arrayList: ArrayList<Bitmap>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced whole by setBitmaps. getItemCount and bindPage both read this field, so the row
     * count and the bound bitmaps always come from the same list.
     */
    private var bitmaps: ArrayList<Bitmap> = arrayList

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BitmapViewHolder {

        val view = LayoutInflater.from(activity)
            .inflate(R.layout.row_page_image, viewGroup, false)

        return BitmapViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        bindPage(holder as BitmapViewHolder, position)
    }

    override fun getItemCount(): Int {
        return bitmaps.size
    }

    fun bindPage(viewHolder: BitmapViewHolder, position: Int) {
        // Positions start at 0, so the row at position 2 shows page 3.
        viewHolder.pageNumber.text = "" + (position + 1)
        val bitmap: Bitmap = bitmaps[position]
        viewHolder.pageImage.setImageBitmap(bitmap)
    }

    inner class BitmapViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val pageNumber: TextView = view.findViewById(R.id.pageNumber)
        val pageImage: ImageView = view.findViewById(R.id.pageImage)
    }

    fun setBitmaps(list: ArrayList<Bitmap>) {
        this.bitmaps = list
        // A full refresh is used because the new list may differ from the old one in both length
        // and content.
        notifyDataSetChanged()
    }
}
