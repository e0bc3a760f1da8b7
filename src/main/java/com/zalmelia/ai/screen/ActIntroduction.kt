/*
 * Runs a three-page onboarding pager, where each page takes its image, title and description from
 * parallel arrays at the same position. The activity listens for page changes to move the
 * highlighted dot, and on the last page it swaps the Next button for Get Started. Get Started
 * clears the first-user flag, opens ActMain and finishes, so this screen is not left behind it.
 * AppState.introShown is set on every creation, before any button is tapped.
 */
package com.zalmelia.ai.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.zalmelia.ai.R
import com.zalmelia.ai.utility.MyViewSquarePhoto

import ads.AppState
import app.dialogs.AppPrefs

class ActIntroduction : AppCompatActivity(), ViewPager.OnPageChangeListener {

    private var pager: ViewPager? = null
    private var dotsContainer: LinearLayout? = null
    /**
     * Filled by initDots during onCreate. It must be filled before onPageSelected runs, or reading
     * the lateinit field throws.
     */
    lateinit var dots: Array<ImageView?>
    private var dotCount = 0

    private var nextButton: ImageView? = null
    private var getStartedButton: ImageView? = null
    private var adapter: IntroPagerAdapter? = null

    // Image resources for each page
    private var imageResources = intArrayOf(
        R.drawable.intro1,
        R.drawable.intro2,
        R.drawable.intro3
    )

    // Titles and descriptions
    var titles = arrayOf(
        "Scan Anything, Anytime",
        "Auto Crop & Enhance",
        "Save as PDF or Image"
    )

    var descriptions = arrayOf(
        "Quickly scan documents, ID cards, books, Business Card and more with your phone",
        "Detect edges and enhance text for crystal-clear results instantly",
        "Export your scans as high-quality PDF or image files in seconds"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_slider)

        pager = findViewById<View>(R.id.pager) as ViewPager
        dotsContainer = findViewById(R.id.dots_count)
        nextButton = findViewById(R.id.btnNext)
        getStartedButton = findViewById(R.id.btnGetStarted)

        adapter = IntroPagerAdapter(this, imageResources)
        pager!!.adapter = adapter
        pager!!.currentItem = 0
        pager!!.setOnPageChangeListener(this)

        initDots()

        // Next button → go to next page
        nextButton!!.setOnClickListener {
            // Next is hidden on the last page, so a tap normally moves to a page that exists, such
            // as 0 to 1.
            val nextItem = pager!!.currentItem + 1
            pager!!.setCurrentItem(nextItem, true)
        }

        // Get Started → finish intro and open main screen
        getStartedButton!!.setOnClickListener {
            // Clears the first-user flag before ActMain opens. finish() takes the intro off the
            // back stack.
            AppPrefs.isFirstUser = false
            startActivity(Intent(this, ActMain::class.java))
            finish()
        }

        AppState.introShown = true
    }


    // --- Adapter class ---
    inner class IntroPagerAdapter(private val mContext: Context, private val resources: IntArray) : PagerAdapter() {

        private var inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int = resources.size

        /**
         * Each page's key object is its own view, so matching is plain equality.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = inflater.inflate(R.layout.item_intro_slide, container, false)

            val titleText = view.findViewById<TextView>(R.id.title)
            val descText = view.findViewById<TextView>(R.id.description)
            val imageView = view.findViewById<MyViewSquarePhoto>(R.id.img)

            titleText.text = titles[position]
            descText.text = descriptions[position]
            imageView.setImageResource(resources[position])

            // Adding the view here and returning it as the key is what destroyItem later relies on
            // to remove the same view.
            container.addView(view)
            return view
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }
    }


    // --- Dot Indicators ---
    private fun initDots() {
        // One dot per page, counted from the adapter, so the dots always match the number of
        // pages.
        dotCount = adapter!!.count
        dots = arrayOfNulls(dotCount)

        for (i in 0 until dotCount) {
            dots[i] = ImageView(this)
            dots[i]!!.setImageDrawable(resources.getDrawable(R.drawable.nonactive_dot))

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The margins are raw pixels, so the gap between dots varies with screen density.
            params.setMargins(7, 0, 7, 0)

            // Allow tap navigation
            dots[i]!!.setOnTouchListener { v, event ->
                pager!!.currentItem = i
                // Returning true consumes the touch. Any touch on dot i jumps the pager to page i.
                true
            }

            dotsContainer!!.addView(dots[i], params)
        }

        // Dot 0 starts active to match page 0, since onPageSelected is not called for the first
        // page. With no pages, this index would throw.
        dots[0]!!.setImageDrawable(resources.getDrawable(R.drawable.active_dot))
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Every dot is first reset to inactive and then only the selected one is highlighted.
     */
    override fun onPageSelected(position: Int) {
        for (i in 0 until dotCount) {
            dots[i]!!.setImageDrawable(resources.getDrawable(R.drawable.nonactive_dot))
        }
        dots[position]!!.setImageDrawable(resources.getDrawable(R.drawable.active_dot))

        // Index 2 is treated as the last page, which holds for the three images. Position 1 shows
        // Next, while position 2 shows Get Started and hides Next.
        if (position == 2) {
            getStartedButton!!.visibility = View.VISIBLE
            nextButton!!.visibility = View.GONE
        } else {
            getStartedButton!!.visibility = View.GONE
            nextButton!!.visibility = View.VISIBLE
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
