/*
 * Lets the user apply one of six numbered image filters to scanned page bitmaps and then hands the
 * results on to the document album screen. On create it copies the pages from a shared holder
 * chosen by the SCANER_MODE extra into originals, filters each one into filtered, and shows
 * filtered in a ViewPager. The click handlers pick a filter number, rebuild either the current
 * page or every page from originals, and rebind the pager. FilterPageListener keeps currentPage
 * and the page counter in step with swipes. Done writes filtered back into the same shared holder
 * it read from and starts ActViewDocumentAlbum.
 */
package com.zalmelia.ai.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.FilterModel
import com.zalmelia.ai.utility.MyCustomViewPager
import databinding.ActFiltersBinding
import app.dialogs.BitmapFilter
import app.dialogs.DateUtils

class ActFilters : ActBase() {
    private var adapter: FilterPagerAdapter? = null
    /**
     * Index of the visible page, shared by originals and filtered. It is public because
     * FilterPageListener writes it, and bindPager reads it to keep the user on the same page after
     * a rebind.
     */
    var currentPage= 0
    private lateinit var binding: ActFiltersBinding

    private lateinit var viewPager: MyCustomViewPager
    private lateinit var pageCounterView: TextView
    /**
     * Unfiltered source bitmaps, each tagged with filter 1. Every filter run starts from here, so
     * filters never stack: choosing 2 and then 3 gives filter 3 applied to the original page, not
     * to the filter 2 output.
     */
    private val originals = ArrayList<FilterModel>()
    /**
     * Pages as shown and as saved on Done. The handlers keep it the same length and order as
     * originals, so one index addresses both lists.
     */
    private val filtered = ArrayList<FilterModel>()
    /**
     * Filter number from 1 to 6, one for each option layout in the order of the click handlers
     * below. Filter 1 is the "original" option.
     */
    private var selectedFilter = 1

    override fun onBackPressed() {
        DateUtils.showExitDialog(this)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ActFiltersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        makeStatusBarTransparent()

        // The holder list is reused from here on, so any stale pages are dropped before it is
        // reloaded.
        originals.clear()

        // Without the INSERT extra, or with a mode that matches none of the three branches,
        // originals stays empty. setupPager then shows a toast instead of binding the pager.
        if (intent.hasExtra("INSERT")) {
            if (intent.getStringExtra("SCANER_MODE").equals("SINGLE")) {
                // SINGLE mode expects one bitmap in the shared holder. The !! throws if it is
                // null.
                originals.add(FilterModel(1, DateUtils.currentBitmap!!))
            } else if (intent.getStringExtra("SCANER_MODE").equals("MULTIPLE")) {
                for (it in DateUtils.multipleBitmaps!!) {
                    originals.add(FilterModel(1, it))
                }
            } else if (intent.getStringExtra("SCANER_MODE").equals("BOOK")) {
                // BOOK mode reads a static list on another activity. A null entry throws at the
                // !!.
                for (it in ActClickNewDocument222.bitmaps) {
                    originals.add(FilterModel(1, it!!))
                }
            }
        }
        filtered.addAll(originals)

        binding.linOriginalFilter.setOnClickListener { onOriginalClick(it) }
        binding.linTextCarbon.setOnClickListener { onCarbonClick(it)}
        binding.linOCVBlack.setOnClickListener { onOcvBlackClick(it) }
        binding.linSharpPop.setOnClickListener { onSharpPopClick(it) }
        binding.linAIColor.setOnClickListener { onAiColorClick(it) }
        binding.linMagicVibrant.setOnClickListener { onMagicVibrantClick(it) }
        binding.btnApplyAll.setOnClickListener { onApplyAllClick(it) }
        binding.btnDone.setOnClickListener { onDoneClick(it) }

        // Builds the first displayed set by running selectedFilter, still 1 here, through the
        // filter factory for every page.
        filtered.clear()
        for (model in originals) {
            val bmp = BitmapFilter.factory.applyFilter(this, selectedFilter, model.bitmap)
            filtered.add(FilterModel(selectedFilter, bmp))
        }
        // initViews must run before setupPager. bindPager uses the lateinit viewPager and
        // pageCounterView, and reading them earlier throws UninitializedPropertyAccessException.
        initViews()
        setupPager()
    }

    /**
     * Makes one page for each FilterModel by inflating row_viewpager and loading the bitmap into
     * its PhotoView with Glide. It holds the caller's list by reference, and the activity creates
     * a new adapter after every change instead of notifying this one.
     */
    class FilterPagerAdapter(
        private val activity: Activity,
        private val items: ArrayList<FilterModel>,
    ) : PagerAdapter() {

        private val inflater: LayoutInflater = activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return items.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // The key object returned by instantiateItem is the inflated root view, so identity
            // comparison is enough.
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView: View = inflater.inflate(R.layout.row_viewpager, container, false)
            val myView = itemView.findViewById<View>(R.id.photoView)
            myView.setBackgroundColor(activity.resources.getColor(R.color.transparent_white_70))

            val imageViewVP: PhotoView = itemView.findViewById(R.id.photoView)

            Glide.with(activity).load(items[position].bitmap).placeholder(R.color.place_holder)
                .into(imageViewVP)
            container.addView(itemView)

            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The cast assumes the root of row_viewpager is a RelativeLayout. Any other root type
            // throws ClassCastException here.
            container.removeView(`object` as RelativeLayout)
        }

    }

    /**
     * On each swipe it stores the new index in the activity and refreshes the one-based counter.
     * For index 2 of 5 the counter shows "3 / 5". It then re-highlights the option matching that
     * page's own filter.
     */
    class FilterPageListener(private val act: ActFilters) : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            act.currentPage = position
            act.getPageCounter().text =
                String.format("%s / %s", act.currentPage + 1, act.getFilteredList().size)
            act.highlightSelectedFilter()
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /* ---------------------------------- Actions ---------------------------------- */
    private fun applyCurrentFilter() {
        // Reprocesses only the visible page, always from its original bitmap, with the current
        // selectedFilter.
        val model = originals[currentPage]
        val bmp = BitmapFilter.factory.applyFilter(this@ActFilters, selectedFilter, model.bitmap)
        val newModel = FilterModel(selectedFilter, bmp)
        // Removing and then inserting at the same index swaps the page in place, so the order of
        // the other pages is kept.
        filtered.removeAt(currentPage)
        filtered.add(currentPage, newModel)
        // Rebinds with a new adapter so the pager shows the new bitmap, then returns to
        // currentPage.
        setupPager()
    }

    private fun highlightSelectedFilter() {
        // The highlight follows the filter stored on the visible page, not selectedFilter. This
        // way swiping to a page filtered earlier shows that page's choice. A filterPos outside 1
        // to 6 leaves the backgrounds as they are.
        when (filtered[currentPage].filterPos) {
            1 -> {
                resetBackgrounds(
                    binding.linOriginalFilter,
                    binding.linTextCarbon,
                    binding.linOCVBlack,
                    binding.linSharpPop,
                    binding.linAIColor,
                    binding.linMagicVibrant
                )
                highlightLayout(binding.linOriginalFilter)
            }

            2 -> {
                resetBackgrounds(
                    binding.linOriginalFilter,
                    binding.linTextCarbon,
                    binding.linOCVBlack,
                    binding.linSharpPop,
                    binding.linAIColor,
                    binding.linMagicVibrant
                )
                highlightLayout(binding.linTextCarbon)
            }

            3 -> {
                resetBackgrounds(
                    binding.linOriginalFilter,
                    binding.linTextCarbon,
                    binding.linOCVBlack,
                    binding.linSharpPop,
                    binding.linAIColor,
                    binding.linMagicVibrant
                )
                highlightLayout(binding.linOCVBlack)
            }

            4 -> {
                resetBackgrounds(
                    binding.linOriginalFilter,
                    binding.linTextCarbon,
                    binding.linOCVBlack,
                    binding.linSharpPop,
                    binding.linAIColor,
                    binding.linMagicVibrant
                )
                highlightLayout(binding.linSharpPop)
            }

            5 -> {
                resetBackgrounds(
                    binding.linOriginalFilter,
                    binding.linTextCarbon,
                    binding.linOCVBlack,
                    binding.linSharpPop,
                    binding.linAIColor,
                    binding.linMagicVibrant
                )
                highlightLayout(binding.linAIColor)
            }

            6 -> {
                resetBackgrounds(
                    binding.linOriginalFilter,
                    binding.linTextCarbon,
                    binding.linOCVBlack,
                    binding.linSharpPop,
                    binding.linAIColor,
                    binding.linMagicVibrant
                )
                highlightLayout(binding.linMagicVibrant)
            }
        }
    }

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    /**
     * Each option handler follows the same steps. It clears all six highlights, marks its own
     * layout, records its filter number and reprocesses the current page. Filter 1 here passes the
     * original through the factory again rather than copying it.
     */
    private fun onOriginalClick(v: View) {
        resetBackgrounds(
            binding.linOriginalFilter,
            binding.linTextCarbon,
            binding.linOCVBlack,
            binding.linSharpPop,
            binding.linAIColor,
            binding.linMagicVibrant
        )
        highlightLayout(binding.linOriginalFilter)
        selectedFilter = 1
        applyCurrentFilter()
    }

    private fun onCarbonClick(v: View) {
        resetBackgrounds(
            binding.linOriginalFilter,
            binding.linTextCarbon,
            binding.linOCVBlack,
            binding.linSharpPop,
            binding.linAIColor,
            binding.linMagicVibrant
        )
        highlightLayout(binding.linTextCarbon)
        selectedFilter = 2
        applyCurrentFilter()
    }

    private fun onOcvBlackClick(v: View) {
        resetBackgrounds(
            binding.linOriginalFilter,
            binding.linTextCarbon,
            binding.linOCVBlack,
            binding.linSharpPop,
            binding.linAIColor,
            binding.linMagicVibrant
        )
        highlightLayout(binding.linOCVBlack)
        selectedFilter = 3
        applyCurrentFilter()
    }

    private fun onSharpPopClick(v: View) {
        resetBackgrounds(
            binding.linOriginalFilter,
            binding.linTextCarbon,
            binding.linOCVBlack,
            binding.linSharpPop,
            binding.linAIColor,
            binding.linMagicVibrant
        )
        highlightLayout(binding.linSharpPop)
        selectedFilter = 4
        applyCurrentFilter()
    }

    private fun onAiColorClick(v: View) {
        resetBackgrounds(
            binding.linOriginalFilter,
            binding.linTextCarbon,
            binding.linOCVBlack,
            binding.linSharpPop,
            binding.linAIColor,
            binding.linMagicVibrant
        )
        highlightLayout(binding.linAIColor)
        selectedFilter = 5
        applyCurrentFilter()
    }

    private fun onMagicVibrantClick(v: View) {
        resetBackgrounds(
            binding.linOriginalFilter,
            binding.linTextCarbon,
            binding.linOCVBlack,
            binding.linSharpPop,
            binding.linAIColor,
            binding.linMagicVibrant
        )
        highlightLayout(binding.linMagicVibrant)
        selectedFilter = 6
        applyCurrentFilter()
    }

    /**
     * Recomputes every page from originals with the last selected filter. This replaces any
     * different filters chosen page by page.
     */
    private fun onApplyAllClick(v: View) {
        filtered.clear()
        for (model in originals) {
            val bmp = BitmapFilter.factory.applyFilter(this, selectedFilter, model.bitmap)
            filtered.add(FilterModel(selectedFilter, bmp))
        }
        setupPager()
    }

    private fun onDoneClick(v: View) {
        // Results go back to the same holder they were loaded from, picked by mode. With no INSERT
        // extra nothing is written back, but navigation still happens.
        if (intent.hasExtra("INSERT")){
            if (intent.getStringExtra("SCANER_MODE").equals("SINGLE")) {
                // SINGLE mode keeps only the first page.
                DateUtils.currentBitmap = filtered[0].bitmap
            }
            else if (intent.getStringExtra("SCANER_MODE").equals("MULTIPLE")) {
                // The safe calls mean a null multipleBitmaps is skipped without error, so nothing
                // is stored for MULTIPLE mode in that case.
                DateUtils.multipleBitmaps?.clear()
                for (model in filtered) {
                    DateUtils.multipleBitmaps?.add(model.bitmap)
                }
            }else if (intent.getStringExtra("SCANER_MODE").equals("BOOK")) {
                ActClickNewDocument222.bitmaps.clear()
                for (model in filtered) {
                    ActClickNewDocument222.bitmaps.add(model.bitmap)
                }
            }
        }
        // This local intent shadows the activity's own intent, which is why the incoming extras
        // are read through getIntent() below.
        val intent = Intent(this@ActFilters, ActViewDocumentAlbum::class.java)
        intent.putExtra("current_group", getIntent().getStringExtra("current_group"))
        intent.putExtra("INSERT", "INSERT")
        intent.putExtra("SCANER_MODE", getIntent().getStringExtra("SCANER_MODE"))
        if (getIntent().hasExtra("SHOW_DOWNLOAD_PDF")) {
            intent.putExtra("SHOW_DOWNLOAD_PDF", "SHOW_DOWNLOAD_PDF")
        }
        // The counter is raised before showAd. Navigation, finish and clearing pendingAction all
        // happen only when showAd invokes the callback.
        store.clickCount++
        store.showAd(true,this) {
            startActivity(intent)
            finish()
            DateUtils.pendingAction = ""
        }
    }

    /**
     * With an empty filtered list the pager is not bound and only a toast is shown.
     */
    private fun setupPager() {
        if (filtered.size > 0) {
            runOnUiThread { bindPager() }
        } else {
            Toast.makeText(this, "Something Went Wrong...", Toast.LENGTH_SHORT).show()
        }
    }

    private fun bindPager() {
        // A fresh adapter over the same filtered list is used each time, so any change to the list
        // is picked up on rebind.
        adapter = FilterPagerAdapter(this, filtered)
        viewPager.adapter = adapter
        viewPager.currentItem = currentPage
        // The counter is one-based: index 0 of 4 pages shows "1 / 4".
        pageCounterView.text = String.format("%s / %s", currentPage + 1, filtered.size)
        viewPager.addOnPageChangeListener(FilterPageListener(this))
    }

    private fun initViews() {
        viewPager = findViewById(R.id.viewPager)
        pageCounterView = findViewById(R.id.txtCount)
        binding.btnBack.setOnClickListener { v: View -> onBackClick(v) }

    }

    /* ---------------------------------- Highlight helpers ---------------------------------- */
    private fun resetBackgrounds(vararg views: LinearLayout) {
        // Gives every passed layout the normal background, so exactly one layout is marked when
        // highlightLayout follows.
        for (v in views) v.setBackgroundResource(R.drawable.filter_bg_normal)
    }

    private fun highlightLayout(layout: LinearLayout) {
        layout.setBackgroundResource(R.drawable.filter_bg_selected)
    }

    /* ---------------------------------- Public Accessors ---------------------------------- */
    fun getPageCounter(): TextView = pageCounterView
    /**
     * Exposes the page list to FilterPageListener, a nested class, for its counter total.
     */
    fun getFilteredList(): ArrayList<FilterModel> = filtered
}
