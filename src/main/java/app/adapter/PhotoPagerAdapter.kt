/*
 * Backs a ViewPager with one zoomable PhotoView page per DBModel, loading each group_doc_img
 * through Glide behind a loading placeholder. instantiateItem adds the inflated page to the
 * container and returns the view itself as the page key. isViewFromObject then compares that key
 * by equality, and destroyItem removes it.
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
import com.zalmelia.ai.data_models.DBModel

import java.util.ArrayList

class PhotoPagerAdapter(
    private val activity: Activity,
    private val arrayList: ArrayList<DBModel>
) : PagerAdapter() {

    private val inflater: LayoutInflater =
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater

    override fun getCount(): Int {
        return arrayList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.row_view_image, viewGroup, false)

        val requestBuilder = Glide.with(activity)
            .load(arrayList[position].group_doc_img)
            .placeholder(R.drawable.ic_image_loading)

        requestBuilder.into(view.findViewById<PhotoView>(R.id.imgPhoto))

        // The inflate call passes false, so the page is attached only here; the key returned below
        // is this same view.
        viewGroup.addView(view)
        return view
    }

    override fun destroyItem(viewGroup: ViewGroup, position: Int, obj: Any) {
        // The cast requires the root of row_view_image to be a RelativeLayout, because obj is the
        // view that instantiateItem returned.
        viewGroup.removeView(obj as RelativeLayout)
    }
}
