/*
 * Shows one group's pages as a list and carries out what the user does with them: adding pages,
 * renaming the group, opening, copying, moving or trashing a page, and exporting the pages as
 * images or as a PDF. When started with the INSERT extra, onCreate first writes the handed-over
 * bitmaps to JPEG files and records them in the group. Each onResume then re-reads the group's
 * rows off the main thread into the shared documents list, which openDocument and showDocumentMenu
 * index by position. currentGroup, documents and instance sit in the companion, so code outside
 * this instance reaches the same state the activity sets.
 */
package com.zalmelia.ai.screen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DocumentGroupAdapter
import app.dialogs.ActivityHelper
import app.dialogs.DateUtils
import app.dialogs.PinDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import s6.SubscriptionPrefs
import ui.LoadingState
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

/**
 * The album of one group: stores the pages handed over by the filters screen, lists the group's
 * pages and offers what can be done with them.
 */
class ActViewDocumentAlbum : ActBase() {

    var emptyLayout: View? = null
    var documentsRecyclerView: RecyclerView? = null
    var documentAdapter: DocumentGroupAdapter? = null
    /**
     * Wraps the album_progress view; loadDocuments makes it visible before every read.
     */
    var loadingState: LoadingState? = null
    var titleView: TextView? = null
    var activityHelper: ActivityHelper? = null
    /**
     * Starts true and changes only through setDownloadPending.
     */
    private var downloadPending = true

    /**
     * storeHandedPages runs last, after the views exist, and onResume always follows onCreate, so
     * the first loadDocuments starts only after the handed pages have been inserted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_document_album)
        instance = this
        activityHelper = ActivityHelper(this)
        // Falls back to the group name parsed from the JSON in SubscriptionPrefs; with neither
        // present currentGroup becomes null.
        currentGroup = intent.getStringExtra("current_group")
            ?: SubscriptionPrefs.getGroupJson()?.let { Gson().fromJson(it, DBModel::class.java).group_name }

        emptyLayout = findViewById(R.id.empty_layout)
        documentsRecyclerView = findViewById(R.id.documents_recycler)
        loadingState = LoadingState(findViewById(R.id.album_progress))
        titleView = findViewById(R.id.album_title)
        titleView!!.text = currentGroup

        findViewById<View>(R.id.album_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.album_rename).setOnClickListener { showRenameSheet() }
        findViewById<View>(R.id.album_share).setOnClickListener {
            // What follows the PIN dialog is decided by ActViewDocumentAlbumPinListener.
            PinDialog.showPinDialog(this, currentGroup!!, ActViewDocumentAlbumPinListener(this))
        }
        findViewById<View>(R.id.album_add).setOnClickListener {
            // Not "Group": the capture, crop and filters screens add the new pages to this album.
            DateUtils.openMode = ""
            startActivity(Intent(this, ActClickNewDocument222::class.java))
        }
        findViewById<View>(R.id.album_save).setOnClickListener {
            // openDocument's sibling openDownloadPdf builds the same listener, but with the
            // caller's position instead of 0.
            PinDialog.showPinDialog(this, currentGroup!!, ActViewDocumentAlbumSaveListener(this, 0))
        }

        if (intent.hasExtra("INSERT")) storeHandedPages()
    }

    override fun onResume() {
        super.onResume()
        // The list is read again each time the album returns to the front, including after the
        // capture flow started by album_add.
        loadDocuments()
    }

    override fun onDestroy() {
        // The static reference is cleared only while it still points here, so a newer album
        // created before this one is destroyed keeps its reference.
        if (instance === this) instance = null
        super.onDestroy()
    }

    /** The pages of the filters screen, as JPEG files, into the group (made if it is new). */
    private fun storeHandedPages() {
        // SINGLE gives a one-item list, or none if DateUtils.currentBitmap is null; MULTIPLE gives
        // DateUtils.multipleBitmaps or none; BOOK gives ActClickNewDocument222.bitmaps; any other
        // or missing mode gives none.
        val pages: List<Bitmap> = when (intent.getStringExtra("SCANER_MODE")) {
            "SINGLE" -> listOfNotNull(DateUtils.currentBitmap)
            "MULTIPLE" -> DateUtils.multipleBitmaps.orEmpty()
            "BOOK" -> ActClickNewDocument222.bitmaps
            else -> emptyList()
        }
        // With no pages nothing is written and no group is created.
        if (pages.isEmpty()) return
        val group = currentGroup!!
        val dir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        // Checked before anything is written, so it tells whether the group existed when the pages
        // arrived.
        val isNew = activityHelper!!.getAllGroups().none { it.group_name == group }
        activityHelper!!.createGroupFolder(group, this)
        // One stamp per batch keeps names apart within it: stamp 5000 with three pages gives files
        // 5000_0.jpg to 5000_2.jpg and document names Doc_5000 to Doc_5002.
        val stamp = System.currentTimeMillis()
        pages.forEachIndexed { i, page ->
            val file = File(dir, "${stamp}_$i.jpg")
            // use closes the stream even if compress throws.
            FileOutputStream(file).use { page.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            // The group row is added once, carrying the first page's path, and only for a new
            // group; every other page gets only a document row.
            if (i == 0 && isNew) {
                activityHelper!!.addGroup(
                    DBModel(group, DateUtils.format("yyyy-MM-dd  hh:mm a"), file.path, DateUtils.defaultGroupTag), this)
            }
            activityHelper!!.insertDocument(group, file.path, "Doc_${stamp + i}", "Insert text here...")
        }
    }

    /** Reads the group's pages off the main thread, then lists them. */
    fun loadDocuments() {
        loadingState!!.progressView!!.visibility = View.VISIBLE
        // Each call makes a new single-thread executor, so the database query never runs on the UI
        // thread.
        Executors.newSingleThreadExecutor().execute {
            val pages = activityHelper!!.getGroupDocs(currentGroup!!)
            // documents is replaced as a whole on the UI thread before the load runnable runs, so
            // UI code only sees a complete list.
            runOnUiThread {
                documents = pages
                ActViewDocumentAlbumLoadRunnable(this).run()
            }
        }
    }

    fun shouldShowDownloadPdf(): Boolean = downloadPending

    fun setDownloadPending(pending: Boolean) {
        downloadPending = pending
    }

    /** After a merge or an arrange: offers the group as a PDF in Downloads. */
    fun openDownloadPdf(position: Int) {
        // Uses the same PIN dialog and save listener as album_save, carrying the caller's position
        // instead of 0.
        PinDialog.showPinDialog(this, currentGroup!!, ActViewDocumentAlbumSaveListener(this, position))
    }

    private fun showRenameSheet() {
        val sheet = BottomSheetDialog(this, R.style.BottomSheetNoAnimationDialog)
        sheet.setContentView(layoutInflater.inflate(R.layout.dialog_rename_group, null))
        val input = sheet.findViewById<EditText>(R.id.rename_input)!!
        input.setText(currentGroup)
        // The listener gets the field, this activity, the name before editing and the sheet.
        sheet.findViewById<View>(R.id.rename_ok)!!
            .setOnClickListener(ActViewDocumentAlbumRenameListener(input, this, currentGroup, sheet))
        sheet.show()
    }

    /** The page full-screen, among the group's pages. */
    fun openDocument(position: Int) {
        startActivity(Intent(this, ActViewDocument::class.java).apply {
            putExtra("edit_doc_group_name", currentGroup)
            // ActViewDocument gets the group, this page's document name and its index in
            // documents.
            putExtra("current_doc_name", documents[position].group_doc_name)
            putExtra("position", position)
        })
    }

    /** A page's menu: copy, move, delete (to the trash). */
    fun showDocumentMenu(position: Int) {
        // Read once when the menu opens; every handler below acts on this row even if documents is
        // reloaded meanwhile.
        val page = documents[position]
        val sheet = BottomSheetDialog(this, R.style.BottomSheetNoAnimationDialog)
        sheet.setContentView(layoutInflater.inflate(R.layout.sheet_page_menu, null))
        sheet.findViewById<TextView>(R.id.page_menu_name)!!.text = page.group_doc_name
        // Copy and move share one handler and differ only in the screen they start.
        for ((button, screen) in listOf(R.id.page_copy to ActCopyFiles::class.java, R.id.page_move to ActMoveFiles::class.java)) {
            sheet.findViewById<View>(button)!!.setOnClickListener {
                sheet.dismiss()
                // A page row carries no cover: the page is the cover of a new folder it goes into.
                ActMain.selectedGroup = page.also { it.group_first_img = it.group_doc_img }
                startActivity(Intent(this, screen).putExtra("MOVE", "SINGLE").putExtra("POS", position))
            }
        }
        sheet.findViewById<View>(R.id.page_delete)!!.setOnClickListener {
            sheet.dismiss()
            // The user id is passed with its spaces removed.
            activityHelper!!.addToTrash(ActivityHelper.userId!!.replace(" ", ""), page)
            // Deleting the first page moves the group image to the next one, read from documents
            // before the reload: with pages A, B, C it becomes B's image; with A alone it becomes
            // null.
            if (position == 0) {
                activityHelper!!.updateGroupImage(currentGroup!!, documents.getOrNull(1)?.group_doc_img)
            }
            loadDocuments()
        }
        sheet.show()
    }

    fun showDocumentNote(position: Int, name: String, page: DBModel) {
        startActivity(Intent(this, ActDocNote::class.java).apply {
            putExtra("group_name", currentGroup)
            putExtra("current_doc_name", name)
            putExtra("note", page.group_doc_note)
        })
    }

    /**
     * Decodes every page file in list order; files that fail to decode are dropped, so the result
     * can be shorter than documents.
     */
    private fun pages(): ArrayList<Bitmap> =
        documents.mapNotNullTo(ArrayList()) { BitmapFactory.decodeFile(it.group_doc_img) }

    private fun sharePdf(name: String) {
        share(Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            // The PDF must already exist at downloadsFile("<name>.pdf").
            putExtra(Intent.EXTRA_STREAM, getFileUri(downloadsFile("$name.pdf").path, this@ActViewDocumentAlbum))
        })
    }

    private fun share(send: Intent) {
        // Lets the app picked in the chooser read the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, getString(R.string.share)))
    }

    /** The pages as a PDF with [password], saved ("save") or shared ("share"). */
    fun runActionWithPassword(mode: String, action: String, name: String, password: String) {
        // An empty name falls back to the group: name "" in group Bills shares Bills.pdf.
        val fileName = name.ifEmpty { currentGroup!! }
        // Runs on the calling thread; sharing or the toast follows only after it returns.
        makePdfWithOptionalPassword(fileName, pages(), password, action, this)
        // Any action other than "share" shows the toast, posted through runOnUiThread so this also
        // works when called off the UI thread.
        if (action == "share") sharePdf(fileName) else runOnUiThread(ActViewDocumentAlbumToastRunnable(this))
    }

    /** Shares the pages as images. */
    fun runAction(mode: String) {
        // One URI per page in list order, all sent together as JPEG images.
        val uris = documents.mapTo(ArrayList<Uri>()) { getFileUri(it.group_doc_img, this) }
        share(Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "image/jpeg"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        })
    }

    /** Writes the pages as a plain PDF and shares it. */
    inner class ExportPdfTask(
        private val type: String,
        private val password: String,
        private val fileName: String,
        private val mode: String,
        private val scope: String
    ) : AsyncTask<Void, Void, String>() {
        /**
         * On the worker thread: writes a PDF without password under the name, or the group name
         * when it is empty, and returns the name used so onPostExecute shares that same file.
         */
        override fun doInBackground(vararg params: Void?): String {
            val name = fileName.ifEmpty { currentGroup!! }
            makePdfInDownloads(name, pages(), null, this@ActViewDocumentAlbum)
            return name
        }

        override fun onPostExecute(name: String) = sharePdf(name)
    }

    /** Copies page images to Downloads/<app_name>/. */
    inner class DownloadImageTask(private val paths: ArrayList<String>) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            // Each file keeps its own name and replaces a same-named file there: .../5000_0.jpg
            // goes to downloadsFile("5000_0.jpg").
            for (path in paths) File(path).copyTo(downloadsFile(File(path).name), overwrite = true)
            return null
        }

        /**
         * Runs on the main thread once every path has been copied.
         */
        override fun onPostExecute(result: Void?) = ActViewDocumentAlbumToastRunnable(this@ActViewDocumentAlbum).run()
    }

    /** Writes the pages as a plain PDF to Downloads/<app_name>/<name>.pdf. */
    inner class SavePdfTask(private val type: String, private val password: String, private val name: String) :
        AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            // Uses the name exactly as given, with no fallback to the group name and no password.
            makePdfInDownloads(name, pages(), null, this@ActViewDocumentAlbum)
            return null
        }

        override fun onPostExecute(result: Void?) = ActViewDocumentAlbumToastRunnable(this@ActViewDocumentAlbum).run()
    }

    companion object {
        /** The group this album shows. */
        @JvmStatic
        var currentGroup: String? = null

        /** Its pages, oldest first. */
        @JvmStatic
        var documents = ArrayList<DBModel>()

        /**
         * The most recently created album, until that album is destroyed.
         */
        @JvmStatic
        var instance: ActViewDocumentAlbum? = null
    }
}
