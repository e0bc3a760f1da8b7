/*
 * Serves as a base activity whose helpers turn documents into page bitmaps and back into PDFs: a
 * content URI's PDF is rendered page by page into bitmaps and wrapped with its provider metadata,
 * and a stored group's image files are decoded into the same PdfFile shape. Bitmap lists are
 * written as A4 PDFs into a folder named after the app under public Downloads. Each PDF writer
 * lays out one JPEG-compressed, centered, aspect-preserving image per page and stamps page numbers
 * through PageNumberWriter. It closes the document and only then hands the path to the media
 * scanner. Favorites are a JSON string array kept through AppPrefs, read, changed and saved whole
 * by each add or remove. The remaining helpers cover the keyboard, status bar, slide animations,
 * bitmap cropping and sampling, toasts and vibration, and onResume clears AppState.isInBackground.
 */
package com.zalmelia.ai.screen

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import com.zalmelia.ai.data_models.PdfFile
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import com.lowagie.text.Document
import com.lowagie.text.DocumentException
import com.lowagie.text.Element
import com.lowagie.text.Image
import com.lowagie.text.PageSize
import com.lowagie.text.Phrase
import com.lowagie.text.pdf.ColumnText
import com.lowagie.text.pdf.PdfPageEventHelper
import com.lowagie.text.pdf.PdfWriter
import ads.AdController
import ads.AppState
import app.dialogs.AppPrefs

/**
 * Open so screens can extend it and call its instance helpers, which use this activity as the
 * Context for resources, the content resolver, assets and the window; the companion functions take
 * an Activity as a parameter instead.
 */
open class ActBase : AppCompatActivity() {
    /**
     * Fetched from AdController.getInstance() when the activity object is constructed, before
     * onCreate runs.
     */
    val store: AdController = AdController.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onResume() {
        super.onResume()

        // Each resume marks the app as in the foreground through the shared AppState flag; nothing
        // in this class sets it back to true.
        AppState.isInBackground = false
    }

    /**
     * Returns a new array of twelve display names on each call, with "Original" at index 0.
     */
    fun getFilterNames(): Array<String> {
        return arrayOf( "Original", "Sarurize", "Mono", "Tone", "Natural",
                        "Mellow", "Luv", "Soft", "Grey", "Sketchy",
                        "Emerald", "Blurry")
    }


    // Generate Bitmap from view
    fun captureView(view: View): Bitmap? {
        // The bitmap takes the view's current size, so a view not yet laid out, with width or
        // height 0, makes createBitmap throw; draw then paints the view and its children onto the
        // canvas backed by this bitmap.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            .apply {
                val canvas = Canvas(this)
                view.draw(canvas)
            }

        // Trimmed to the pixels with alpha above 0, so null comes back when the view drew nothing
        // visible.
        return cropToContent(bitmap)
    }



    /**
     * Builds a PdfFile for a content URI: display name, size and last-modified time come from the
     * provider's row, pages come from getPdfPageBitmaps, and the last flag is fixed at false.
     */
    fun buildPdfFile(
        uri: Uri
    ): PdfFile {
        // These defaults survive whenever a read throws, because the catch only logs; a null
        // cursor instead yields "Unknown" for the name and 0 for size and date through the ?.
        // chains.
        var bitmaps = ArrayList<Bitmap>()
        var date = 0L
        var size = 0L
        var name = ""
        var cursor: Cursor? = null
        try {
            cursor = this
                .contentResolver
                .query(
                uri,
                null,
                null,
                null,
                null)
            // Only the first row is read.
            cursor?.moveToFirst()
            name = cursor?.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                ?: "Unknown"
            size = cursor?.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) ?: 0L
            // If this read throws, the catch leaves date at 0 while keeping the name and size
            // already read.
            date = cursor?.getLong(cursor.getColumnIndex("last_modified")) ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closed in finally, so the cursor is released even when a column read throws.
            cursor?.close()
        }
        // Pages are rendered apart from the column reads, so a provider without a last_modified
        // column still yields the PDF's pages.
        bitmaps = getPdfPageBitmaps(uri)

        // The source URI travels with the metadata so the file can be identified later; the page
        // list may be empty if rendering failed.
        return PdfFile(
            name,
            bitmaps,
            size,
            date,
            uri,
            false)

    }

    /**
     * Builds a PdfFile from a stored group, with one bitmap per entry in files, decoded from that
     * entry's group_doc_img path in list order, and the group's name and date.
     */
    fun createPdfFromGroup(
        groupDoc: DBModel,
        files: ArrayList<DBModel>
    ): PdfFile {

        val name = groupDoc.group_name
        val bitmaps = ArrayList<Bitmap>()
        val date = groupDoc.group_date

        // The stored group_date must follow this pattern, with two spaces and a 12-hour clock;
        // parse throws ParseException otherwise, and the method lets it propagate.
        val fmt = SimpleDateFormat("yyyy-MM-dd  hh:mm a")
        // Converted to epoch milliseconds using the device's default time zone.
        val parsedMillis = fmt.parse(date).time

        for (index in files.indices) {

            // decodeFile returns null for a missing or undecodable path, and !! then throws
            // NullPointerException, so one bad entry fails the whole group.
            val original = BitmapFactory.decodeFile(
                files[index].group_doc_img,
                BitmapFactory.Options())!!

            // The target size equals the source size, so no resizing takes place.
            val scaled = Bitmap.createScaledBitmap(
                original,
                original.width,
                original.height,
                true)

            bitmaps.add(scaled)
        }


        // Size 0 and a null URI because the pages come from files rather than a content URI;
        // name!! throws if the group has no name.
        return PdfFile(
            name!!,
            bitmaps,
            0,
            parsedMillis,
            null,
            false)
    }

    /**
     * Returns a fresh list of 25 font resource IDs in a fixed, non-numeric order: t1, t2, t9,
     * t15–t21, then t3–t7, t10–t14, t8, t22–t25. Any index into the list refers to this order, so
     * inserting or moving an entry shifts the font at every later index.
     */
    fun getWatermarkFontIds(): ArrayList<Int> {
        val drawableIds = ArrayList<Int>()

        drawableIds.add(R.font.ic_t1)
        drawableIds.add(R.font.ic_t2)
        drawableIds.add(R.font.ic_t9)
        drawableIds.add(R.font.ic_t15)
        drawableIds.add(R.font.ic_t16)
        drawableIds.add(R.font.ic_t17)
        drawableIds.add(R.font.ic_t18)
        drawableIds.add(R.font.ic_t19)
        drawableIds.add(R.font.ic_t20)
        drawableIds.add(R.font.ic_t21)

        drawableIds.add(R.font.ic_t3)
        drawableIds.add(R.font.ic_t4)
        drawableIds.add(R.font.ic_t5)
        drawableIds.add(R.font.ic_t6)
        drawableIds.add(R.font.ic_t7)
        drawableIds.add(R.font.ic_t10)
        drawableIds.add(R.font.ic_t11)
        drawableIds.add(R.font.ic_t12)
        drawableIds.add(R.font.ic_t13)
        drawableIds.add(R.font.ic_t14)
        drawableIds.add(R.font.ic_t8)
        drawableIds.add(R.font.ic_t22)
        drawableIds.add(R.font.ic_t23)
        drawableIds.add(R.font.ic_t24)
        drawableIds.add(R.font.ic_t25)

        return drawableIds
    }

    /**
     * Renders every page of the PDF at the URI into its own ARGB bitmap sized to the page's width
     * and height in points, one bitmap per page in page order; for example, a 595×842 page gives a
     * 595×842 pixel bitmap.
     */
    fun getPdfPageBitmaps(
        uri: Uri
    ): ArrayList<Bitmap> {
        val result = ArrayList<Bitmap>()
        try {
            // Opened read-only; if the resolver returns null, !! throws and the catch returns an
            // empty list.
            val fileInputStream =
                this.contentResolver
                    .openFileDescriptor(
                        uri,
                        "r")

            // PdfRenderer throws for a damaged or password-protected file, and the catch then
            // returns the still-empty list.
            val renderer = PdfRenderer(fileInputStream!!)
            val totalPages = renderer.pageCount

            for (i in 0 until totalPages) {
                // A PdfRenderer allows only one open page at a time, which is why each page is
                // closed before the next openPage.
                val page = renderer.openPage(i)
                val width = page.width
                val height = page.height
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Filled white first because render draws onto the bitmap as it is, and a fresh
                // ARGB_8888 bitmap is transparent; without this fill the page background would
                // stay transparent.
                canvas.drawColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                result.add(bitmap)
                page.close()
            }

            renderer.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // If a later page throws, the pages rendered before it are still returned.
        return result
    }

    /**
     * Posts to the UI thread so it can be called from a worker thread; the given activity, not
     * this one, is the toast's context.
     */
    fun notifySomeNoPages(
        activity: Activity
    ) {

        activity.runOnUiThread {

            Toast
                .makeText(
                    activity,
                    "Some document has no pages",
                    Toast.LENGTH_LONG
                )
                .show()
        }
    }

    /**
     * Same pattern as notifySomeNoPages, with the message for a single document.
     */
    fun notifyNoPages(
        activity: Activity
    ) {
        activity.runOnUiThread {

            Toast
                .makeText(
                    activity,
                    "The document has no pages",
                    Toast.LENGTH_LONG
                ).show()

        }
    }

    /**
     * Flag 0 hides the keyboard even if the user opened it explicitly; the view only supplies the
     * window token, so any view attached to the window works.
     */
    fun hideSoftKeyboard(
        view: View
    ) {
        val cs = getSystemService(Context.INPUT_METHOD_SERVICE)
            as InputMethodManager

        cs.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Returns the entry names directly under an asset folder, or null when the listing is empty or
     * list throws IOException. A null path throws NullPointerException at !!, which the
     * IOException catch does not handle.
     */
    fun listAssetFiles(path :String?): ArrayList<String>? {
        val list: Array<String>
        val totalList = ArrayList<String>()
        try {
            list = this.assets.list(path!!)!!
            if (list.isEmpty()) {
                return null
            }
            // Names are copied in the order assets.list returns them.
            for (i in list.indices) {
                try {
                    totalList.add(list[i])
                } catch (e: Exception) {
                    Log.e("tag", "I/O Exception", e)
                    break
                }
            }
        } catch (e2: IOException) {
            Log.e("tag", "I/O Exception", e2)
            return null
        }
        return totalList
    }

    /**
     * Decodes the whole file at full size in ARGB_8888. It returns null for a null or missing
     * file, because FileInputStream throws and the catch logs, and also for data BitmapFactory
     * cannot decode.
     */
    fun decodeBitmapFile(
        imageFile: File?
    ): Bitmap? {
        try {
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            // use closes the stream whether decoding succeeds or throws.
            return FileInputStream(imageFile).use {
                BitmapFactory.decodeStream(it, null, options)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
     * needed for statusBarColor to take effect. SYSTEM_UI_FLAG_VISIBLE is 0, so assigning it
     * clears every other system UI flag, including light status bar icons, which leaves the icons
     * light on the black bar.
     */
    fun makeStatusBarTransparent() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.black)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }
    /**
     * The view is made visible as the animation starts, so it slides into view; !! throws on a
     * null view.
     */
    fun slideUpAnimation(view: View?) {
        val slideAnimation: Animation =
            AnimationUtils.loadAnimation(
                this,
                R.anim.slide_up)
        view!!.startAnimation(slideAnimation)
        view.visibility = View.VISIBLE
    }

    /**
     * Visibility turns GONE right after the animation starts rather than when it ends; !! throws
     * on a null view.
     */
    fun slideDownAnimation(view: View?) {
        val slideAnimation: Animation =
            AnimationUtils.loadAnimation(
                this,
                R.anim.slide_down)
        view!!.startAnimation(slideAnimation)
        view.visibility = View.GONE
    }

    fun showSoftKeyboard(
        view: View) {

        // The keyboard is requested only if the view actually took focus; SHOW_IMPLICIT lets the
        // system decline to show it.
        if (view.requestFocus()) {
            val cs = getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
            cs.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }

    }

    /** A file in Downloads/<app_name>/, where the PDFs are written. */
    fun downloadsFile(name: String) =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "${getString(R.string.app_name)}/$name")

    /**
     * Receives the outcome of exportPdfToDownloads: onSuccess gets the base name and the absolute
     * path of the written file, and onError gets the exception message.
     */
    interface PdfExportListener {
        fun onSuccess(fileName: String, filePath: String)
        fun onError(error: String)
    }

    /**
     * Writes the pages as a PDF at Downloads/<app_name>/<baseFileName>.pdf with one A4 page per
     * bitmap, then asks the media scanner to index it. It reports through callback on the thread
     * that called it.
     */
    fun exportPdfToDownloads(
        baseFileName: String,
        pages: ArrayList<Bitmap>,
        password: String?,
        context: Activity,
        callback: PdfExportListener
    ) {

        // An empty list never touches the file system or the callback; it only shows a toast.
        if (pages.isNotEmpty()) {

            val pdfDoc = Document()

            try {
                val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val folderName = resources.getString(R.string.app_name)
                val dir = File("$downloads/$folderName")

                // The result of mkdirs is not checked. If the folder is still missing,
                // FileOutputStream throws FileNotFoundException, an IOException, which reaches
                // onError.
                if (dir.exists().not()) {
                    dir.mkdirs()
                }

                val outputFile = File(dir, "$baseFileName.pdf")

                // An existing file with the same name is replaced.
                if (outputFile.exists()){
                    outputFile.delete()
                }

                // The page event stamps a page number on each page as that page ends.
                PdfWriter.getInstance(pdfDoc, FileOutputStream(outputFile))
                    .setPageEvent(PageNumberWriter())

                pdfDoc.open()
                pdfDoc.addCreationDate()

                pdfDoc.addAuthor(resources.getString(R.string.app_name))
                pdfDoc.addCreator(resources.getString(R.string.app_name))

                for (page in pages) {

                    // Set before newPage because iText applies a page size to the next page it
                    // starts.
                    pdfDoc.setPageSize(PageSize.A4)
                    pdfDoc.newPage()

                    val output = ByteArrayOutputStream()
                    // JPEG has no alpha channel, so any transparency in the bitmap is lost in the
                    // page image.
                    page.compress(Bitmap.CompressFormat.JPEG, 100, output)

                    val iTextImage = Image.getInstance(output.toByteArray())

                    // Scaled with its aspect ratio kept, so it fills A4 in one dimension. A
                    // 1000×2000 image gets the smaller factor, min(595/1000, 842/2000) ≈ 0.421,
                    // and becomes about 421×842.
                    iTextImage.scaleToFit(
                        PageSize.A4.width,
                        PageSize.A4.height
                    )

                    // The offset is half the gap between the page's width and the image's scaled
                    // width; values of 595 and 500 give 47.5.
                    val xOffset = (PageSize.A4.width - iTextImage.scaledWidth) / 2f
                    // For that 421×842 image this gives 0, while xOffset is about 87; the absolute
                    // position ignores the document margins.
                    val yOffset = (PageSize.A4.height - iTextImage.scaledHeight) / 2f

                    iTextImage.setAbsolutePosition(xOffset, yOffset)

                    pdfDoc.add(iTextImage)
                }

                // The document is closed, and so written out, before the scanner indexes it.
                pdfDoc.close()
                // A one-element array because scanFile takes an array of paths; it is built from
                // the same parts as the file written above.
                val path = arrayOf("")
                path[0] = "$downloads/${resources.getString(R.string.app_name)}/$baseFileName.pdf"

                // The scan runs asynchronously, and its callback only logs, so it may arrive after
                // onSuccess below.
                MediaScannerConnection.scanFile(
                    context,
                    path,
                    null
                ) { sdPath, uri ->
                    Log.i("ExternalStorage", "Scanned $sdPath:")
                    Log.i("ExternalStorage", "-> uri=$uri")
                }

                // Reported as soon as the file is closed, without waiting for the scan.
                callback.onSuccess(baseFileName, path[0])

            } catch (e: DocumentException) {
                // Only DocumentException and IOException are reported through onError; any other
                // exception goes to the caller with no callback.
                Log.e("TAG", "Make Folder to PDF: ${e.message}")
                callback.onError(e.message.toString())
            } catch (e: IOException) {
                callback.onError(e.message.toString())
                Log.e("TAG", "Make Folder to PDF: ${e.message}")
            }
        }
        else {
            // The toast is posted to the UI thread because this method may run off it.
            context.runOnUiThread {
                Toast.makeText(context,"The document has no pages", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * A companion named helpers, so these functions are called on the class without an instance;
     * each takes the Activity it needs.
     */
    companion object helpers {

        /**
         * Works on whichever view has focus. With none, currentFocus!! throws and the catch logs
         * it, so the call does nothing; HIDE_NOT_ALWAYS leaves a keyboard that was shown with
         * SHOW_FORCED.
         */
        fun hideKeyboard(
            activity: Activity
        ){
            try {
                val inputService = activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                val currentFocusView = activity
                    .currentFocus!!

                inputService
                    .hideSoftInputFromWindow(
                        currentFocusView.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
            } catch (e: Exception) {
                Log.e(
                    "KeyBoardUtil",
                    e.toString(), e)
            }
        }

        /**
         * The authority is the package name plus ".provider", which must match a FileProvider
         * declared in the manifest whose paths cover the file; otherwise getUriForFile throws
         * IllegalArgumentException.
         */
        fun getFileUri(
            path: String?,
            act: Activity
        ): Uri {
            val photoURI = FileProvider
                .getUriForFile(
                    act,
                    act.packageName + ".provider", File(path))
            return photoURI
        }

        /**
         * A linear scan over the stored list, which is re-read and re-parsed from AppPrefs on
         * every call.
         */
        fun isFavorite(
            id: String,
            activity: Activity
        ): Boolean {
            val favoriteList = getFavorites(activity)
            for (fid in favoriteList.indices) {
                if (id == favoriteList[fid]) {
                    return true
                }
            }
            return false
        }

        /**
         * Reads the list, appends and writes it back; duplicates are not checked, so adding an id
         * twice stores it twice.
         */
        fun addFavorite(
            favID: String,
            act: Activity
        ) {
            val gson = Gson()
            val favoriteList = getFavorites(act)
            favoriteList
                .add(favID)

            val favoriteListString = gson
                .toJson(favoriteList)

            AppPrefs
                .saveFavoriteList(favoriteListString)
        }

        /**
         * Favorites are stored as a JSON array of strings, and null or empty text gives an empty
         * list. Each call returns a new mutable copy, so changes reach storage only when the list
         * is saved through AppPrefs.
         */
        fun getFavorites(
            activity: Activity?
        ): ArrayList<String> {
            val gson = Gson()
            val json = AppPrefs.getFavoriteList()
            if (json == null || json.isEmpty()) {
                return ArrayList()
            }
            val favoriteList: Array<String> =
                gson
                    .fromJson(json, Array<String>::class.java)
            return ArrayList(favoriteList.asList())
        }

        /**
         * ArrayList.remove drops only the first match, so an id added twice remains once after one
         * removal. A missing id leaves the list unchanged, but it is still rewritten.
         */
        fun removeFavorite(
            favID: String,
            activity: Activity
        ) {
            val gson = Gson()
            val favoriteList = getFavorites(activity)
            favoriteList
                .remove(favID)

            val favoriteListString = gson.toJson(favoriteList)
            AppPrefs.saveFavoriteList(favoriteListString)
        }

        /**
         * Same layout, destination and replacement of an existing file as exportPdfToDownloads,
         * but errors are only logged and no caller is notified.
         */
        fun makePdfInDownloads(
            docName: String,
            pages: ArrayList<Bitmap>,
            password: String?,
            context: Activity
        ) {

            // run makes context the receiver, so resources, runOnUiThread and this inside the
            // block all refer to it.
            context.run {
                if (pages.isNotEmpty()) {
                    val doc = Document()
                    try {
                        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        val folderName = resources.getString(R.string.app_name)
                        val dir = File("$downloads/$folderName")
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }

                        val fileName = "$docName.pdf"
                        val file = File(dir, fileName)

                        if (file.exists()) {
                            file.delete()
                        }

                        val pdfWriter = PdfWriter.getInstance(doc, FileOutputStream(file))
                        pdfWriter.setPageEvent(PageNumberWriter())

                        doc.open()
                        doc.addCreationDate()

                        doc.addAuthor(resources.getString(R.string.app_name))
                        doc.addCreator(resources.getString(R.string.app_name))

                        for (i in pages.indices) {
                            doc.setPageSize(PageSize.A4)
                            doc.newPage()

                            val stream = ByteArrayOutputStream()
                            pages[i].compress(Bitmap.CompressFormat.JPEG, 100, stream)

                            val image = Image.getInstance(stream.toByteArray())
                            image.scaleToFit(PageSize.A4.width, PageSize.A4.height)

                            val bottomX = (PageSize.A4.width - image.scaledWidth) / 2
                            val bottomY = (PageSize.A4.height - image.scaledHeight) / 2

                            image.setAbsolutePosition(bottomX, bottomY)
                            doc.add(image)
                        }

                        // Closed, and so written out, before the scanner indexes it.
                        doc.close()
                        // Built from the same parts as dir and fileName above, so the scanner
                        // receives the path just written.
                        val path = arrayOf("")
                        path[0] = "$downloads/${resources.getString(R.string.app_name)}/$docName.pdf"
                        MediaScannerConnection.scanFile(this, path, null) { path, uri ->
                            onPdfScanned(path, uri)
                        }
                    } catch (e: DocumentException) {
                        Log.e("TAG", "Make Folder to PDF: ${e.message}" )
                    } catch (e: IOException) {
                        Log.e("TAG", "Make Folder to PDF: ${e.message}" )
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(
                            context,
                            "The document has no pages", Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            }
        }

        /**
         * Writes an AES-128-encrypted PDF at Downloads/<app_name>/<docName>.pdf. The password is
         * used as both the user and the owner password, and printing is the only permission
         * granted; page layout matches the other writers.
         */
        fun makePdfWithOptionalPassword(
            docName: String,
            pages: ArrayList<Bitmap>,
            password: String,
            action: String,
            context: Activity
        ): Unit {

            context.run {
                if (pages.isNotEmpty()) {
                    val doc = Document()

                    try {
                        // The "temp" case and every other action value build the same file with
                        // the same encryption settings.
                        when (action) {
                            "temp" -> {
                                val downloads = Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

                                val folderName = resources
                                    .getString(R.string.app_name)

                                val dir = File("$downloads/$folderName")

                                if (!dir.exists()) {
                                    dir.mkdirs()
                                }

                                val fileName = "$docName.pdf"
                                val file = File(dir, fileName)

                                if (file.exists()) {
                                    file.delete()
                                }

                                val pdfWriter1 =
                                    PdfWriter.getInstance(doc, FileOutputStream(file))

                                // Encryption is set on the writer before doc.open below, the order
                                // iText needs for it to apply; toByteArray encodes the password as
                                // UTF-8.
                                pdfWriter1.setEncryption(
                                    password.toByteArray(),
                                    password.toByteArray(),
                                    PdfWriter.ALLOW_PRINTING,
                                    PdfWriter.ENCRYPTION_AES_128
                                )
                            }
                            else -> {
                                val downloads = Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                val folderName = resources
                                    .getString(R.string.app_name)
                                val dir = File("$downloads/$folderName")
                                if (!dir.exists()) {
                                    dir.mkdirs()
                                }
                                val fileName = "$docName.pdf"
                                val file = File(dir, fileName)

                                if (file.exists()) {
                                    file.delete()
                                }

                                val pdfWriter =
                                    PdfWriter.getInstance(doc, FileOutputStream(file))
                                pdfWriter.setEncryption(
                                    password.toByteArray(),
                                    password.toByteArray(),
                                    PdfWriter.ALLOW_PRINTING,
                                    PdfWriter.ENCRYPTION_AES_128
                                )
                            }
                        }


                        doc.open()
                        doc.addCreationDate()

                        doc.addAuthor(resources.getString(R.string.app_name))
                        doc.addCreator(resources.getString(R.string.app_name))

                        for (i in pages.indices) {
                            doc.setPageSize(PageSize.A4)
                            doc.newPage()

                            val stream = ByteArrayOutputStream()
                            pages[i].compress(Bitmap.CompressFormat.JPEG, 100, stream)

                            val image = Image.getInstance(stream.toByteArray())
                            image.scaleToFit(PageSize.A4.width, PageSize.A4.height)

                            val bottomX = (PageSize.A4.width - image.scaledWidth) / 2
                            val bottomY = (PageSize.A4.height - image.scaledHeight) / 2

                            image.setAbsolutePosition(bottomX, bottomY)
                            doc.add(image)
                        }

                        // Closed, and so written out, before the scanner indexes it.
                        doc.close()
                        // Rebuilt here because the branch locals are out of scope; the parts match
                        // the file written in either branch.
                        val downloads = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        val folderName = resources
                            .getString(R.string.app_name)
                        val path = arrayOf("")
                        path[0] = "$downloads/$folderName/$docName.pdf"
                        MediaScannerConnection
                            .scanFile(
                                this,
                                path,
                                null
                            ) { path, uri ->
                                onFolderScanned(path, uri)
                            }
                    } catch (e: DocumentException) {
                        Log.e("TAG", "Make Folder to PDF: ${e.message}" )
                    } catch (e: IOException) {
                        Log.e("TAG", "Make Folder to PDF: ${e.message}" )
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(
                            context,
                            "The document has no pages", Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            }
        }

        // Crops the bitmap to the bounds of its non-transparent pixels
        fun cropToContent(
            bitmap: Bitmap
        ): Bitmap? {
            // left and top start past the far edge and right and bottom at -1, so the first
            // content pixel pulls all four in. For example, in a 4×4 bitmap with visible pixels
            // only at (1,2) and (2,3), the crop is left 1, top 2, width 2, height 2.
            var left = bitmap.width
            var top = bitmap.height
            var right = -1
            var bottom = -1
            // Any alpha above 0 counts as content, so even a nearly transparent pixel widens the
            // box.
            val alphaThreshold = 0

            // One getPixel call per pixel; a 1080×1920 bitmap means 2,073,600 calls.
            for (y in 0 until bitmap.height) {
                for (x in 0 until bitmap.width) {
                    val pixel = bitmap
                        .getPixel(x, y)
                    val alpha = Color.alpha(pixel)
                    if (alpha > alphaThreshold) {
                        if (x < left) left = x
                        if (x > right) right = x
                        if (y < top) top = y
                        if (y > bottom) bottom = y
                    }
                }
            }

            // Bounds still crossed mean no pixel passed the threshold, as in a fully transparent
            // bitmap.
            if (right < left || bottom < top) {
                return null
            }

            val width = right - left + 1
            val height = bottom - top + 1
            return Bitmap.createBitmap(bitmap, left, top, width, height)
        }

        /**
         * Expects options already filled by a bounds-only decode. The factor doubles while half of
         * each dimension divided by it still meets the request, which yields a power of two. For
         * 4000×3000 with a request of 1000×750, the ratios are 2000 and 1500; factors 1 and 2
         * pass, 4 fails, so 4 is returned and the decode is 1000×750.
         */
        fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int,
            reqHeight: Int
        ): Int {

            val height = options.outHeight
            val width = options.outWidth

            var inSampleSize = 1
            // Within the requested size on both axes, or with unknown dimensions of -1, the factor
            // stays 1.
            if (height > reqHeight || width > reqWidth) {

                val heightRatio = height / 2
                val widthRatio = width / 2

                while (
                    heightRatio / inSampleSize >= reqHeight
                    && widthRatio / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            Log.i("Calculate Size Method", "Done........")

            return inSampleSize
        }

        /**
         * Decodes in two passes: the first fills outWidth and outHeight only, and the second
         * decodes at the sample size chosen from them.
         */
        fun decodeSampledBitmap(
            res: Resources?,
            resId: Int,
            reqWidth: Int,
            reqHeight: Int
        ): Bitmap {

            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeResource(res, resId, options)
            options.inSampleSize =
                calculateInSampleSize(
                                    options,
                                    reqWidth,
                                    reqHeight
                                )
            // Must be reset, or the second decode would again return only bounds and no bitmap.
            options.inJustDecodeBounds = false
            Log.i("decodeSampled Method", "Done.....")
            return BitmapFactory.decodeResource(res, resId, options)
        }

        /**
         * Asks the media store to index one path asynchronously; completion is only logged.
         */
        fun scanFile(
            path: String,
            context: Activity
        ) {
            MediaScannerConnection
                .scanFile(
                    context,
                    arrayOf(path),
                    null
                ) { path, uri -> onPathScanned(
                                        path,
                                        uri
                                    )
                }
        }

        /**
         * iText calls onEndPage as it finishes each page, so every page gets its number drawn
         * centered at x 300 and y 62 points from the bottom-left. On a 595-point-wide A4 page, x
         * 300 is 2.5 points right of center.
         */
        class PageNumberWriter : PdfPageEventHelper() {
            override fun onEndPage(writer: PdfWriter, document: Document) {
                val cb = writer.directContent
                // writer.pageNumber is the number of the page being ended, counting from 1.
                val footer = Phrase(String.format("%d", writer.pageNumber))
                ColumnText.showTextAligned(
                    cb,
                    Element.ALIGN_CENTER,
                    footer,
                    300f,
                    62f,
                    0f
                )
            }
        }

        /**
         * On API 26 and later it uses VibrationEffect; older releases use the deprecated
         * millisecond overload, giving the same 30 ms pulse.
         */
        private fun vibratePulse(
            vibrator: Vibrator
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
            }
            else {
                vibrator.vibrate(30)
            }
        }

        /**
         * These callbacks only log the scanned path and the content URI the media store assigned.
         */
        private fun onPdfScanned(path: String, uri: Uri) {
            Log.i("ExternalStorage", "Scanned $path:")
            Log.i("ExternalStorage", "-> uri=$uri")
        }

        private fun onFolderScanned(path: String, uri: Uri) {
            Log.i("ExternalStorage", "Scanned $path:")
            Log.i("ExternalStorage", "-> uri=$uri")
        }

        private fun onPathScanned(scannedPath: String, scannedUri: Uri) {
            Log.i("ExternalStorage", "Scanned $scannedPath:")
            Log.i("ExternalStorage", "-> uri=$scannedUri")
        }
        /**
         * This gives two 30 ms pulses: one now and one posted 100 ms later, leaving a gap of about
         * 70 ms. The app needs the VIBRATE permission.
         */
        fun notifyInvalidPin(
            activity: Activity
        ) {
            // getSystemService returns the vibrator for the given activity; vibrating needs the
            // VIBRATE permission.
            val vibrator = activity
                .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect
                        .createOneShot(
                            30,
                            VibrationEffect.DEFAULT_AMPLITUDE)
                )
            }
            else {
                vibrator.vibrate(30)
            }

            // Posted on the main looper, so the second pulse fires even when this is called off
            // the UI thread; the lambda keeps the same vibrator reference.
            Handler(Looper.getMainLooper())
                .postDelayed({vibratePulse(vibrator)},100)
        }
    }

}
