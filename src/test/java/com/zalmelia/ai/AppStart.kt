package com.zalmelia.ai

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command (mvn -Pstart test): starts the launcher activity named in the manifest as
 * Android does, lets the app route itself, taps what a first-time user taps (the splash's start
 * button, the intro's Next and Get started), prints each activity started and saves each screen
 * under target/screens/. Then starts the app a second time with the same data.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private var shot = 0

    @Test
    fun start() {
        repeat(2) { run ->
            println("== run ${run + 1}")
            val app = RuntimeEnvironment.getApplication()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                println("started ${type.simpleName}")
                settle()
                save(activity)
                userTaps(activity)
                intent = shadowOf(app).nextStartedActivity
            }
        }
    }

    /** What a first-time user taps on the splash and the intro. */
    private fun userTaps(activity: Activity) {
        val res = activity.resources
        fun visible(name: String): View? {
            val view = activity.findViewById<View>(res.getIdentifier(name, "id", activity.packageName))
            return if (view != null && view.visibility == View.VISIBLE) view else null
        }
        visible("startButton")?.let { it.performClick(); settle() }
        while (visible("btnNext") != null) {
            visible("btnNext")!!.performClick()
            settle()
            save(activity)
        }
        visible("btnGetStarted")?.let { it.performClick(); settle() }
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun save(activity: Activity) {
        val root = activity.window.decorView
        if (root.width == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File("target/screens").apply { mkdirs() }
        val file = File(dir, "%02d-%s.png".format(++shot, activity.javaClass.simpleName))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $file")
    }
}
