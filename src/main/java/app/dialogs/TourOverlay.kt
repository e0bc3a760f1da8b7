package app.dialogs

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalmelia.ai.R

/**
 * The overlay is attached to the activity's content frame on construction and covers it fully (-1
 * is MATCH_PARENT). Any tap on it advances the tour.
 */
class TourOverlay(private val activity: Activity) {

    private val rootView: View = LayoutInflater.from(activity).inflate(R.layout.layout_tour_overlay, null)
    private val highlightLayout: LinearLayout = rootView.findViewById(R.id.linear_highlight)
    private val iconView: ImageView = rootView.findViewById(R.id.img_tip)
    private val titleView: TextView = rootView.findViewById(R.id.title_tip)

    private var views = listOf<View>()
    private var names = listOf<String>()
    private var icons = listOf<Int>()
    private var stepIndex = 0

    init {
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        content.addView(rootView, FrameLayout.LayoutParams(-1, -1))

        rootView.setOnClickListener { showNext() }
    }

    private fun centerOn(view: View) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val origin = IntArray(2)
        rootView.getLocationOnScreen(origin)

        // Calculate the center point of the target view, relative to the overlay, which starts
        // below any status or action bar
        val centerX = location[0] - origin[0] + view.width / 2
        val centerY = location[1] - origin[1] + view.height / 2

        // Post to ensure the layout is drawn before we get its size
        highlightLayout.post {
            // Position the highlight layout so its center aligns with the view's center
            val highlightX = centerX - highlightLayout.width / 2
            val highlightY = centerY - highlightLayout.height / 2

            // Example: a 200x80 view at (100, 400) within the overlay has center (200, 440), so a
            // 300x120 highlight goes to (50, 380).
            highlightLayout.x = highlightX.toFloat()
            highlightLayout.y = highlightY.toFloat()
            highlightLayout.alpha = 0f
            highlightLayout.animate().alpha(1f).setDuration(500).start()
        }
    }

    private fun hideOverlay() {
        AppPrefs.isShowCase = true // Marks the tour as finished
        // The overlay stays attached after fading; only its visibility changes, so start can show
        // it again.
        highlightLayout.animate().alpha(0f).setDuration(500)
            .withEndAction { rootView.visibility = View.GONE }.start()
    }

    private fun showNext() {
        // The increment comes first, so the first tap shows step 1 and the tap after the last step
        // hides the overlay.
        stepIndex++
        if (stepIndex < views.size) {
            // Update text and icon immediately
            titleView.text = names[stepIndex]
            iconView.setImageResource(icons[stepIndex])

            // Post a runnable to fix the position after the new text is measured
            rootView.post {
                centerOn(views[stepIndex])
            }
        } else {
            hideOverlay()
        }
    }

    /**
     * names must match views in size. icons is not checked and needs at least views.size entries.
     * With empty or mismatched lists, no first step is set up.
     */
    fun start(views: List<View>, names: List<String>, icons: List<Int>) {
        this.views = views
        this.names = names
        this.icons = icons
        stepIndex = 0

        if (views.isNotEmpty() && this.names.size == views.size) {
            // Set up the very first step's content
            titleView.text = this.names[stepIndex]
            iconView.setImageResource(icons[stepIndex])
            rootView.visibility = View.VISIBLE

            // Post a runnable to position it correctly after the first draw
            rootView.post {
                centerOn(this.views[stepIndex])
            }
        }
    }
}
