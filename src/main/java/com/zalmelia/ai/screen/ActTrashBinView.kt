/*
 * Trash screen that reloads the user's trashed documents on each resume. The fetch runs on a
 * background thread and its result is applied on the main thread, as a grid adapter or the empty
 * layout. The companion holds the running instance, the user id and the shared list, and the
 * adapter and confirm sheet act on that list by position. onCreate must set repository and userId
 * before onResume starts loading. Removing the last entry clears the user's trash and finishes the
 * screen instead of reloading.
 */
package com.zalmelia.ai.screen

import app.adapter.TrashBinAdapter
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel
import app.dialogs.ActivityHelper
import java.util.concurrent.Executors

/**
 * Lists the user's trashed documents in a two-column grid: each one is restored, or deleted for
 * good once a confirmation sheet says yes.
 */
class ActTrashBinView : ActBase(), View.OnClickListener {
    companion object {
        /**
         * Set in onCreate; each new adapter is built from it, so loading needs it set.
         */
        var instance: ActTrashBinView? = null
            private set
        var userId: String? = null
            private set
        /**
         * Replaced after every fetch; the positions passed to the handlers index into its current
         * contents.
         */
        var trashList = ArrayList<DBModel>()

        /**
         * Yes-button action: deletes the trash entry of the item at position, then either clears
         * the trash and closes the screen or reloads, and finally dismisses the sheet.
         */
        private fun restoreItem(
            view: ActTrashBinView,
            position: Int,
            sheet: BottomSheetDialog,
            clicked: View
        ) {
            view.repository!!.deleteTrashItem(userId!!, trashList[position].group_doc_name!!)
            // The list is not reloaded yet, so position 0 with size 1 means the only item was just
            // removed. Reloading would show an empty grid, so the screen closes instead.
            if (position == 0 && trashList.size == 1) {
                view.repository!!.clearTrashForUser(userId!!)
                view.finish()
            } else {
                view.loadTrashItems()
            }
            sheet.dismiss()
        }

        private fun dismissDialog(sheet: BottomSheetDialog, clicked: View) {
            sheet.dismiss()
        }
    }

    protected var adapter: TrashBinAdapter? = null
    private var backButton: ImageView? = null
    private var emptyLayout: LinearLayout? = null
    var repository: ActivityHelper? = null
        private set
    var recyclerView: RecyclerView? = null
        private set

    private fun bindViews() {
        backButton = findViewById(R.id.back_btn)
        emptyLayout = findViewById(R.id.empty_layout)
        recyclerView = findViewById(R.id.recyclerView)
    }

    /**
     * Builds the confirmation sheet from modal_alert. The button with id textNegative is labelled
     * yes and runs restoreItem, and the textPositive button only dismisses the sheet.
     */
    fun showOptionsDialog(position: Int, toString: String, name: String?) {
        val sheet = BottomSheetDialog(this, R.style.DialogAnimation)
        val view = layoutInflater.inflate(R.layout.modal_alert, null)
        sheet.setContentView(view)
        val window = sheet.window
        if (window != null) {
            val attributes = window.attributes
            if (attributes != null) {
                attributes.windowAnimations = R.style.DialogAnimation
            }
        }
        (sheet.findViewById<View>(R.id.dialogMessage) as TextView).text =
            getString(R.string.restore_document)
        (sheet.findViewById<View>(R.id.textNegative) as TextView).text = this@ActTrashBinView.getString(R.string.yes)
        (sheet.findViewById<View>(R.id.textNegative) as TextView)
            .setOnClickListener { view7 -> restoreItem(this, position, sheet, view7) }
        (sheet.findViewById<View>(R.id.textPositive) as TextView).setOnClickListener { view6 ->
            dismissDialog(
                sheet,
                view6
            )
        }
        sheet.show()
    }

    /**
     * Writes the item at position back through the helper, and only a result above 0 counts as
     * success. On success it deletes the trash entry and reloads, or clears the trash and finishes
     * if that was the last item. A result of 0 or less changes nothing.
     */
    fun restoreTrashItem(position: Int, toString: String, name: String?) {
        val restoreDocument = repository?.restoreDocument(trashList[position], this)
        if (restoreDocument!! > 0L) {
            Toast.makeText(
                ActMain.appContext,
                "Restore successfully",
                Toast.LENGTH_SHORT
            ).show()
            repository!!.deleteTrashItem(ActTrashBinView.userId!!, trashList[position].group_doc_name!!)
            if (position == 0 && trashList.size == 1) {
                repository!!.clearTrashForUser(ActTrashBinView.userId!!)
                finish()
                return
            }
            loadTrashItems()
        }
    }


    /**
     * Fetches only when the helper reports a connection. Otherwise it shows the empty layout and
     * leaves any current grid in place.
     */
    fun loadTrashItems() {
        if (repository!!.isConnected(
                this,
                ActivityHelper.userId
            )
        ) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.progress_dilog)
            dialog.setCanceledOnTouchOutside(false)
            // The progress dialog can't be cancelled, which blocks input until the posted result
            // dismisses it.
            dialog.setCancelable(false)
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            dialog.window!!.setLayout(-1, -2)
            // Color 0 is fully transparent, so only the layout's own background shows.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
            dialog.window!!.attributes.windowAnimations = 16973826
            dialog.show()
            val newSingleThreadExecutor = Executors.newSingleThreadExecutor()
            val handler = Handler(Looper.getMainLooper())
            newSingleThreadExecutor.execute {
                val fetched =
                    repository!!.fetchTrash(ActTrashBinView.userId!!.replace(" ", ""))
                // The shown list is changed only on the main thread.
                handler.post {
                    // The old list object is emptied before the new one replaces it, so an earlier
                    // adapter still holding it sees no items.
                    trashList.clear()
                    trashList = fetched
                    if (trashList.size > 0) {
                        emptyLayout!!.visibility = View.GONE
                        recyclerView!!.setHasFixedSize(true)
                        recyclerView!!.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
                        adapter = TrashBinAdapter(instance!!, trashList)

                        recyclerView!!.adapter = adapter
                    } else {
                        emptyLayout!!.visibility = View.VISIBLE
                    }
                    dialog.dismiss()
                }
            }
            // shutdown still lets the queued fetch run, but it takes no new tasks, so the thread
            // ends once the fetch is done.
            newSingleThreadExecutor.shutdown()
        } else {
            emptyLayout!!.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.back_btn) {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trash_bin)
        instance = this
        repository = ActivityHelper(this)
        ActTrashBinView.userId = ActivityHelper.userId
        bindViews()
    }

    override fun onResume() {
        loadTrashItems()
        super.onResume()
    }
}
