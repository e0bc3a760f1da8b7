package com.zalmelia.ai.utility

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The filters screen's pager of pages. */
class MyCustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
