/*
 * Joins the ID card sides collected by ActClickNewDocument222 into one page image and shows it. On
 * save, it writes the page as a JPEG and records it as a document. The page is composed once, in
 * onCreate. In Group mode, save creates a new group that uses this image as its first image.
 * Otherwise it adds the page to the album's current group. Afterwards the shared list of sides is
 * cleared, and the group's album opens in place of this screen.
 */
package com.zalmelia.ai.screen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import app.dialogs.ActivityHelper
import app.dialogs.DateUtils
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import java.io.File
import java.io.FileOutputStream

/** The two sides of an ID card, one above the other on one page, saved as the crop screen saves a page. */
class ActEditID : ActBase() {

    /**
     * Set in onCreate and written out by save.
     */
    private var page: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_edit_id)
        page = compose(ActClickNewDocument222.idCardSides)
        findViewById<ImageView>(R.id.id_preview).setImageBitmap(page)
        findViewById<View>(R.id.id_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.id_save).setOnClickListener { save() }
    }

    /** The sides on a white page, each centred, with a margin around and between them. */
    private fun compose(sides: List<Bitmap>): Bitmap {
        val margin = 40
        // Example: sides of 800x500 and 780x490 with margin 40 give a width of 800+80=880 and a
        // height of 990+3*40=1110.
        val width = sides.maxOf { it.width } + 2 * margin
        val height = sides.sumOf { it.height } + (sides.size + 1) * margin
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.WHITE)
        var top = margin
        for (side in sides) {
            // Centres each side horizontally; the 780-wide side starts at (880-780)/2=50.
            canvas.drawBitmap(side, ((width - side.width) / 2).toFloat(), top.toFloat(), null)
            // Moves down past this side and one margin, so the first side sits at 40 and the
            // second at 40+500+40=580.
            top += side.height + margin
        }
        return out
    }

    private fun save() {
        // The file name is the current time in milliseconds, inside the app's external Documents
        // folder.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { page!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val database = ActivityHelper(this)
        // ActMain sets Group mode in its onResume.
        val group = if (DateUtils.openMode == "Group") {
            ("Doc" + DateUtils.format("_ddMMHHmmss")).also {
                database.createGroupFolder(it, this)
                database.addGroup(DBModel(it, DateUtils.format("yyyy-MM-dd  hh:mm a"), file.path, DateUtils.defaultGroupTag), this)
            }
        } else {
            // From an album, the page joins that album's group, which must be non-null here.
            ActViewDocumentAlbum.currentGroup!!
        }
        database.insertDocument(group, file.path, "Doc_" + System.currentTimeMillis(), "Insert text here...")
        // Empties the shared list so the next ID scan starts with no sides.
        ActClickNewDocument222.idCardSides.clear()
        startActivity(Intent(this, ActViewDocumentAlbum::class.java).putExtra("current_group", group))
        finish()
    }
}
