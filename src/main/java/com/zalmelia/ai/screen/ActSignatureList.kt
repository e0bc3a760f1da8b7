/*
 * Lists the PNG and JPEG images in the app's external "Signature" folder as a two-column grid, and
 * rebuilds that grid each time the screen resumes. Tapping an item decodes the image and writes a
 * PNG into an "eSign" folder under the public Downloads directory. Removing an item asks for
 * confirmation in a bottom sheet, then deletes both the file and its list entry. The adapter and
 * the delete handler share one path list, so an index from the adapter is only valid until that
 * list changes. The create button runs through the base class ad store before it opens
 * ActCreateSign.
 */
package com.zalmelia.ai.screen

import com.zalmelia.ai.R

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.io.FileOutputStream
import app.adapter.ImageListAdapter
import ads.AdController

class ActSignatureList : ActBase() {

    private var recyclerView: RecyclerView? = null
    var emptyView: LinearLayout? = null
        private set
    protected var adapter: ImageListAdapter? = null
        private set
    /**
     * Holds the absolute paths shown in the grid; the same list instance is given to the adapter,
     * so entries removed here change what it displays.
     */
    private val signaturePaths = ArrayList<String>()

    private fun bindViews() {
        recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        emptyView = findViewById<View>(R.id.empty_layout) as LinearLayout
        findViewById<View>(R.id.back_button).setOnClickListener { onBackClicked(this, it) }
    }

    /**
     * Rebuilds the list and the adapter from disk each time, so files added or removed elsewhere
     * show up when the screen resumes.
     */
    private fun refreshList() {
        signaturePaths.clear()
        loadSignatureFiles()
        // Visibility is chosen from the count before sorting, since sorting cannot change the
        // count.
        if (signaturePaths.size > 0) {
            recyclerView!!.visibility = View.VISIBLE
            emptyView!!.visibility = View.GONE
        } else {
            emptyView!!.visibility = View.VISIBLE
            recyclerView!!.visibility = View.GONE
        }
        // Sorting ascending and then reversing gives descending string order, so "…/b.png" is
        // listed before "…/a.png".
        signaturePaths.sortWith(StringComparator())
        signaturePaths.reverse()
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = GridLayoutManager(this, 2)
        adapter = ImageListAdapter(this, signaturePaths, true, object : ImageListAdapter.ImageActionListener {
            override fun onItemSelect(i: Int) {
                // The non-null assertion throws if the file can't be decoded as an image.
                val bitmap = BitmapFactory.decodeFile(signaturePaths[i], BitmapFactory.Options())!!
                saveBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true))
            }

            override fun onItemRemove(i: Int) {
                val dialog = BottomSheetDialog(this@ActSignatureList, R.style.BottomSheetDialogTheme)
                val view = layoutInflater.inflate(R.layout.layout_dialog, null)
                dialog.setContentView(view)
                // The same style is used as the window animation style.
                dialog.window?.attributes?.windowAnimations = R.style.BottomSheetDialogTheme
                (dialog.findViewById<View>(R.id.title_text) as TextView).text = "Confirmation?"
                (dialog.findViewById<View>(R.id.tv_dialog_description) as TextView).text = "you want to delete this signature?"
                (dialog.findViewById<View>(R.id.tv_dialog_yes) as TextView).text = "Yes"
                (dialog.findViewById<View>(R.id.tv_dialog_yes) as TextView).setOnClickListener { deleteSignature(dialog, this@ActSignatureList, i, it) }
                (dialog.findViewById<View>(R.id.tv_dialog_cancel) as TextView).setOnClickListener { dismissDialog(dialog, it) }
                dialog.show()
            }
        })
        recyclerView!!.adapter = adapter
    }

    /**
     * Appends matching paths to signaturePaths, so refreshList clears the list first to avoid
     * duplicates.
     */
    private fun loadSignatureFiles() {
        val dir = "${getExternalFilesDir(null)!!.absolutePath}/Signature"
        val allFiles = File(dir).listFiles()
        if (allFiles != null) {
            // The files are read back to front, but the order does not matter because refreshList
            // sorts the list afterwards.
            for (index in allFiles.size - 1 downTo 0) {
                val path = allFiles[index].toString()
                val file = File(path)
                // Files of 1024 bytes or less are left out of the list and only logged; nothing is
                // deleted here.
                if (file.length() <= 1024L) {
                    Log.i("Invalid Image", "Delete Image")
                } else if (file.toString().endsWith(".jpeg") || file.toString().endsWith(".jpg")) {
                    signaturePaths.add(path)
                } else if (file.toString().endsWith(".png")) {
                    signaturePaths.add(path)
                }
                println(path)
            }
        } else println("Empty Folder")
    }

    /**
     * Each call writes a new file named with the current time in milliseconds, for example
     * eSign_1700000000000.png.
     */
    fun saveBitmap(bitmap: Bitmap) {
        val publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File("$publicDirectory/${resources.getString(R.string.app_name)}/eSign")
        // Creates the app-named folder and its "eSign" subfolder if they are missing.
        if (!file.exists()) file.mkdirs()
        val fileOut = File("${file.path}${File.separator}eSign_${System.currentTimeMillis()}.png")
        if (fileOut.exists()) fileOut.delete()
        // PNG is lossless, so the quality value of 80 has no effect, and use closes the stream
        // even if compress throws.
        FileOutputStream(fileOut).use { bitmap.compress(Bitmap.CompressFormat.PNG, 80, it) }
        Toast.makeText(applicationContext, "Saved to Gallery", Toast.LENGTH_SHORT).show()
        // Passes the new path to ActBase.scanFile after the toast.
        ActBase.scanFile(fileOut.path, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_signatures)
        AdController.getInstance().showBanner(this, findViewById(R.id.container), findViewById(R.id.admon_container_callout))
        bindViews()
        findViewById<View>(R.id.tv_create_sign).setOnClickListener { onCreateClicked(this, it) }
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    /**
     * Casts both arguments to String, so a non-String element throws ClassCastException.
     */
    class StringComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            return compareValues(o1 as String, o2 as String)
        }
    }

    companion object {
        private fun onCreateClicked(activity: ActSignatureList, view: View) {
            // The click count is raised before showAd, and ActCreateSign opens from the callback
            // passed to it.
            activity.store.clickCount++
            activity.store.showAd(true, activity) { openCreateSign(activity) }
        }

        /**
         * Reads the path at index i before removing that index; doing it the other way round would
         * delete the neighbouring file.
         */
        private fun deleteSignature(dialog: BottomSheetDialog, activity: ActSignatureList, i: Int, view2: View) {
            dialog.dismiss()
            val file = File(activity.signaturePaths[i])
            if (file.exists()) file.delete()
            activity.signaturePaths.removeAt(i)
            // Works because the adapter holds the same signaturePaths list that was just changed.
            activity.adapter!!.notifyDataSetChanged()
            // Swaps in the empty view when the last signature is deleted, matching the check that
            // refreshList makes.
            if (activity.signaturePaths.size == 0) {
                activity.recyclerView!!.visibility = View.GONE
                activity.emptyView!!.visibility = View.VISIBLE
            }
        }

        private fun dismissDialog(dialog: BottomSheetDialog, view: View) {
            dialog.dismiss()
        }

        private fun onBackClicked(activity: ActSignatureList, view: View) {
            activity.onBackPressed()
        }

        private fun openCreateSign(view: ActSignatureList) {
            view.startActivity(Intent(view, ActCreateSign::class.java))
        }
    }
}
