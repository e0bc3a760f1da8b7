package com.zalmelia.ai

import android.app.Activity
import android.content.Context
import android.view.View
import com.zalmelia.ai.screen.ActAllTools
import com.zalmelia.ai.screen.ActMain
import com.zalmelia.ai.screen.ActSetting
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import app.dialogs.ActivityHelper
import app.dialogs.AppPreferences
import app.dialogs.DateUtils
import com.zalmelia.ai.data_models.DBModel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Test data put in through the app's own store, and the main looper. */
object Fixtures {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Forgets what outlives one test's application (the preferences singleton, FileProvider's
     * roots), puts the public Downloads under external storage as on a device, and runs
     * AsyncTasks' background work in line.
     */
    fun reset() {
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        AppPreferences.setInstance(null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /** Runs the main looper, giving work the app started on background threads time to post back. */
    fun settle() {
        repeat(4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A view of the dialog shown last. */
    fun dialogView(id: Int): View = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id)

    /** The row at [position] of a list, scrolled into view as a user would. */
    fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        settle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The camera and storage permissions, granted as a user would at the prompt. */
    fun grantPermissions() = shadowOf(context as android.app.Application)
        .grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES)

    /** The activity [from] started, built and started as Android would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    fun main(): ActMain = Robolectric.buildActivity(ActMain::class.java).setup().get().also { settle() }

    /** Main screen → settings → all tools. */
    fun tools(): ActAllTools {
        val main = main()
        main.findViewById<View>(R.id.settings_button).performClick()
        val settings = follow(main, ActSetting::class.java)
        settings.findViewById<View>(R.id.allToolsRow).performClick()
        return follow(settings, ActAllTools::class.java)
    }

    /** A page image: a white sheet with a coloured band ([right] on its right half). */
    fun pageFile(name: String, color: Int = Color.BLUE, width: Int = 200, height: Int = 280, right: Int = color): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE) }
        for (x in 0 until width) for (y in height / 3 until height / 2) bitmap.setPixel(x, y, if (x < width / 2) color else right)
        val file = File(context.filesDir, "$name.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file
    }

    /** The band colours of a group's pages, in page order. */
    val bands = listOf(Color.BLUE, Color.RED, Color.GREEN)

    /** The colour in the middle of a page's band, at [top] of a sheet of [height] rows. */
    fun band(page: Bitmap, top: Int = 0, height: Int = page.height): Int = page.getPixel(page.width / 2, top + height * 5 / 12)

    /** [actual] is [expected] give or take what JPEG changes. */
    fun assertColour(expected: Int, actual: Int) = listOf(Color::red, Color::green, Color::blue)
        .forEach { assertEquals(it(expected).toFloat(), it(actual).toFloat(), 40f) }

    /** A group with [pages] pages (bands in [bands]' order), stored as the scan screens store one. */
    fun group(name: String, pages: Int = 1, tag: String = "All Docs", pin: String = ""): DBModel {
        val db = ActivityHelper(context)
        val first = (1..pages).map { pageFile("${name}_$it", bands[(it - 1) % bands.size]) }
        db.createGroupFolder(name, context)
        db.addGroup(DBModel(name, DateUtils.format("yyyy-MM-dd  hh:mm a"), first.firstOrNull()?.path, tag).apply { group_pin = pin }, context)
        first.forEachIndexed { i, f -> db.insertDocument(name, f.path, "Doc_${i + 1}", "Insert text here...") }
        return db.getAllGroups().first { it.group_name == name }
    }
}
