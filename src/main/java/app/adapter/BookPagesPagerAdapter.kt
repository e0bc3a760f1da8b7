/*
 * Feeds a ViewPager one zoomable page per entry in images, each page loading the entry's bitmap
 * into a PhotoView through Glide. instantiateItem inflates a page, attaches it to the container
 * and returns the view itself as the page key. That is why isViewFromObject is an identity check
 * and destroyItem removes that same view when the pager drops the page.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.CaptureBooksModel

class BookPagesPagerAdapter(private val activity: Activity, private val images: ArrayList<*>) : PagerAdapter() {
    private val inflater: LayoutInflater =
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.row_book_page, container, false)
        val photoView = view.findViewById<PhotoView>(R.id.book_page_photo)
        // Entries are cast when the page is built, so the loosely typed list must hold
        // CaptureBooksModel items. The placeholder colour shows until Glide finishes loading.
        Glide.with(activity).load((images[position] as CaptureBooksModel).bitmap)
            .placeholder(R.color.pager_placeholder)
            .into(photoView)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as RelativeLayout)
    }
}
