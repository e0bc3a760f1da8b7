/*
 * Shows the user's favorite groups in a list or grid and lets them open or share a group. Each
 * resume or refresh tap runs LoadFavoritesTask, which reads all groups from ActivityHelper on a
 * background thread and filters them with filterUnlocked. On the main thread it then swaps the
 * result into favorites and calls applyViewMode, which builds a fresh adapter. Opening and sharing
 * both pass a PIN check first. Sharing then goes through chooseShareOption, either to
 * ExportPdfTask, which decodes page images in the background and launches a share chooser, or
 * straight to an image share. A non-cancelable progress dialog blocks input while either task
 * runs.
 */
package com.zalmelia.ai.screen

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.DBModel

import java.io.FileInputStream
import java.io.IOException

import app.adapter.FavoritesAdapter
import ads.AdController
import s6.SubscriptionPrefs
import app.dialogs.ActivityHelper
import app.dialogs.PinSetupDialog
import app.dialogs.PinDialog

class ActFavorites : ActBase() {

    /**
     * Stays null until the first non-empty load runs applyViewMode, which is why toggleFavorite
     * checks it before use.
     */
    protected var adapter: FavoritesAdapter? = null
    /**
     * Each load replaces this reference rather than refilling it. The new list is then handed to a
     * new adapter as ArrayList<DBModel?>.
     */
    var favorites = ArrayList<DBModel>()
    /**
     * The "mypref" file, read on every non-empty load for the ViewMode key.
     */
    private var prefs: SharedPreferences? = null
    private var gridLayoutManager: GridLayoutManager? = null
    var database: ActivityHelper? = null
    var recyclerView: RecyclerView? = null
    var emptyView: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fav)

        // Created before any task can start, because both background tasks, filterUnlocked and the
        // share paths all query groups and documents through it.
        database = ActivityHelper(this)
        prefs = getSharedPreferences("mypref", 0)

        // Show banner
        AdController.getInstance().showBanner(this, findViewById(R.id.adView), findViewById(R.id.shimmerView))

        // Runs after setContentView so the lookups resolve. Loading is left to onResume, which
        // always follows onCreate.
        bindViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first start and on every return to the screen, so favorite changes made
        // elsewhere show up. Each call starts a new task with its own progress dialog.
        LoadFavoritesTask().execute()
    }

    /**
     * group_pin and biometric must be non-null, or the !! throws before any dialog appears. After
     * the PIN check succeeds, the click counter is raised and the album is only opened inside the
     * showAd callback. Before the activity starts, the model is saved as JSON through
     * SubscriptionPrefs, and current_group travels as an extra.
     */
    fun openAlbum(dbModel: DBModel, currentGroup: String?) {
        PinSetupDialog.showVerifyPinDialog(this@ActFavorites, dbModel.group_pin!!, dbModel.biometric!!, object : PinSetupDialog.SuccessListener {
            override fun onSuccess() {
                store.clickCount++
                store.showAd(true, this@ActFavorites) {
                    val gson = Gson()
                    val json = gson.toJson(dbModel)
                    SubscriptionPrefs.saveGroupJson(json)
                    startActivity(Intent(this@ActFavorites, ActViewDocumentAlbum::class.java).apply {
                        putExtra("current_group", currentGroup)
                    })
                }
            }
        })
    }

    fun shareGroup(dbModel: DBModel, name: String, lang_level: String?) {
        // Documents are looked up by the group name with every space removed, so "My Docs" queries
        // "MyDocs". Only a group with at least one document reaches the PIN check. The name passed
        // on is the separate name argument, not dbModel.group_name.
        if (database!!.getGroupDocs(dbModel.group_name!!.replace(" ", "")).size > 0) {
            PinSetupDialog.showVerifyPinDialog(this@ActFavorites, dbModel.group_pin!!, dbModel.biometric!!, object : PinSetupDialog.SuccessListener {
                override fun onSuccess() {
                    chooseShareOption(name)
                }
            })
        } else {
            Toast.makeText(
                ActMain.appContext,
                "No file Found!!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun toggleFavorite(dbModel: DBModel, position: Int) {
        // Flips the favorite flag keyed by the id as a string, so id 7 becomes "7". The list is
        // not reloaded here, so an item stays on screen until the next load.
        if (helpers.isFavorite("" + dbModel.id, this@ActFavorites)
        ) helpers.removeFavorite(
            "" + dbModel.id,
            this@ActFavorites
        ) else helpers.addFavorite("" + dbModel.id, this@ActFavorites)
        if (adapter != null) {
            // Re-binds only the row at the given position, handing it the same model so the row
            // can redraw its new favorite state.
            adapter!!.replaceItem(dbModel, position)
        }
    }

    private fun bindViews() {
        recyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
        emptyView = findViewById<View>(R.id.emptyView) as LinearLayout

        // Same reload path as onResume, so each tap shows a new progress dialog.
        findViewById<View>(R.id.img_refresh).setOnClickListener {
            LoadFavoritesTask().execute()
        }
        findViewById<View>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Every call builds a new adapter over the current favorites list. Any saved value other than
     * "Grid", including the default "List", gives a single column.
     */
    private fun applyViewMode() {
        val savedViewMode = prefs!!.getString("ViewMode", "List")
        adapter = FavoritesAdapter(this, favorites as ArrayList<DBModel?>, savedViewMode!!)

        if ("Grid" == savedViewMode) {
            gridLayoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
            // In grid mode a row whose view type is 1 fills both columns. Every other row takes
            // one column, so two ordinary items sit side by side.
            gridLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val type = adapter!!.getItemViewType(position)
                    return if (type == 1) 2 else 1
                }
            }
        } else {
            gridLayoutManager = GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        }

        recyclerView!!.layoutManager = gridLayoutManager
        recyclerView!!.adapter = adapter
    }

    /**
     * Loads the favorites off the main thread while a progress dialog covers the screen, then
     * updates the views.
     */
    inner class LoadFavoritesTask : AsyncTask<String?, Void?, String?>() {

        var dialog: Dialog? = null
        /**
         * Written only in doInBackground and read only in onPostExecute, which the task runs after
         * the background work finishes.
         */
        private var loaded = ArrayList<DBModel>()

        override fun onPreExecute() {
            super.onPreExecute()
            // Because the dialog can't be cancelled by touch or back, input stays blocked until
            // the delayed dismiss in onPostExecute.
            dialog = Dialog(this@ActFavorites)
            dialog!!.setContentView(R.layout.progress_dialog)
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.setCancelable(false)

            dialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Transparent background
            dialog!!.window!!
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog!!.window!!.attributes.windowAnimations =
                android.R.style.Animation_Dialog
            dialog!!.show()

        }

        override fun doInBackground(vararg strArr: String?): String? {
            // Both the database read and the per-group favorite checks run here, away from the
            // main thread.
            loaded = filterUnlocked(database!!.getAllGroups())

            return null
        }

        override fun onPostExecute(aVoid: String?) {
            super.onPostExecute(aVoid)
            // The shown list is changed only here, on the main thread. This replaces the list
            // reference instead of refilling it; the adapter built below receives the new list.
            favorites.clear()
            favorites = loaded
            // When nothing is found, no adapter is built. The list view is only hidden and the
            // empty view shown.
            if (favorites.size > 0) {
                recyclerView!!.visibility = View.VISIBLE
                emptyView!!.visibility = View.GONE
                applyViewMode()
            } else {
                emptyView!!.visibility = View.VISIBLE
                recyclerView!!.visibility = View.GONE
            }
            // The dismiss waits 500 ms after the views are updated. The isShowing check skips a
            // dialog that is already gone.
            Handler(Looper.getMainLooper()).postDelayed({
                if (this.dialog!!.isShowing) this.dialog!!.dismiss()
            }, 500)


        }

    }


    /**
     * Keeps the groups in their original order, dropping any whose name contains
     * ActivityHelper.excludedGroupName (a case-sensitive match) or that are not favorites. For
     * groups A, B and C, where B's name holds the excluded text and C is not a favorite, the
     * result is just A. A null group_name throws.
     */
    private fun filterUnlocked(
        allGp: ArrayList<DBModel>
    ): ArrayList<DBModel> {
        val result = ArrayList<DBModel>()
        for (i in allGp.indices) {
            if (!allGp[i].group_name!!.contains(ActivityHelper.excludedGroupName, false) &&
                helpers.isFavorite(
                    "" + allGp[i].id,
                    this@ActFavorites
                )
            ) {
                result.add(allGp[i])
            }
        }
        return result
    }

    fun chooseShareOption(name: String) {
        // The PIN dialog has three outcomes. An entered PIN builds a password-protected PDF, a
        // switch-off builds a plain PDF, and a cancel shares the raw page images. Both PDF paths
        // pass "all" with an empty mail id.
        PinDialog.showPinDialog(this, name, object : PinDialog.PinDialogListener {
            override fun onPinEntered(password: String) {
                ExportPdfTask(name, "PDF With Password", password, "", "all").execute()
            }
            override fun onCancel() {
                // Uses the same space-stripped lookup as shareGroup, so it finds the same
                // documents.
                val images = database!!.getGroupDocs(name.replace(" ", ""))
                val imageUris = ArrayList<Uri?>()
                for (doc in images) {
                    imageUris.add(helpers.getFileUri(doc.group_doc_img, this@ActFavorites))
                }
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND_MULTIPLE
                    type = "image/*"
                    putExtra(Intent.EXTRA_STREAM, imageUris)
                    putExtra(Intent.EXTRA_SUBJECT, name)
                    // Lets the receiving app read the listed file URIs.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
                startActivity(Intent.createChooser(shareIntent, null))
            }
            override fun onSwitchOff() {
                ExportPdfTask(name, "PDF", "", "", "all").execute()
            }
        })
    }

    /**
     * An inputType of exactly "PDF" builds a plain PDF, and any other value, such as "PDF With
     * Password", builds one with the given password. The value "gmail" for shareType limits the
     * chooser to the Gmail package.
     */
    private inner class ExportPdfTask(
        private val group_name: String,
        private val inputType: String,
        private val password: String,
        private val mailId: String,
        private val shareType: String
    ) : AsyncTask<String?, Void?, String?>() {
        private var progressDialog: Dialog? = null

        public override fun onPreExecute() {
            super.onPreExecute()
            this.progressDialog = Dialog(this@ActFavorites)
            progressDialog!!.setContentView(R.layout.progress_dialog)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.setCancelable(false)
            progressDialog!!.getWindow()!!
                .setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            progressDialog!!.getWindow()!!
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog!!.getWindow()!!.getAttributes().windowAnimations =
                android.R.style.Animation_Dialog
            progressDialog!!.show()
        }

        /**
         * Every page is fully decoded as ARGB_8888, and all the bitmaps are held in memory
         * together before the PDF helper is called.
         */
        override fun doInBackground(vararg strArr: String?): String? {
            val data: ArrayList<Bitmap?> = ArrayList<Bitmap?>()
            data.clear()
            val images = database!!.getGroupDocs(group_name.replace(" ", ""))
            val bitmaps = ArrayList<Bitmap>()

            for (doc in images) {
                try {
                    val options = BitmapFactory.Options()
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888
                    // A file that fails to open or to decode is skipped and the remaining pages
                    // are still exported.
                    val out: Bitmap? = FileInputStream(doc.group_doc_img).use { BitmapFactory.decodeStream(it, null, options) }
                    // A null result from decodeStream means the file could not be decoded, and
                    // that page is left out.
                    if (out != null) bitmaps.add(out)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            if (this.inputType == "PDF") {
                helpers.makePdfInDownloads(group_name, bitmaps, "temp", this@ActFavorites)
            } else {
                helpers.makePdfWithOptionalPassword(
                    group_name,
                    bitmaps,
                    password,
                    "temp",
                    this@ActFavorites
                )
            }
            return null
        }

        /**
         * The shared URI points at <public Downloads>/<app name>/<group_name>.pdf, so for group
         * "Bills" it names Bills.pdf there. Sharing finds the file only if the helper wrote it at
         * that path.
         */
        public override fun onPostExecute(aVoid: String?) {
            super.onPostExecute(aVoid)
            val photoURI = helpers.getFileUri(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + "/" + resources.getString(R.string.app_name) + "/" + group_name + ".pdf",
                this@ActFavorites
            )
            // The two branches differ only in setPackage. Calls from chooseShareOption pass "all",
            // so they take the general chooser. In both branches the dialog is dismissed before
            // the chooser starts.
            if (shareType == "gmail") {
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.setType("application/pdf")
                emailIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, group_name)
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String?>(mailId))
                emailIntent.setPackage("com.google.android.gm")
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val chooser = Intent.createChooser(emailIntent, null)
                if (progressDialog!!.isShowing()) progressDialog!!.dismiss()
                startActivity(chooser)
            } else {
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.setType("application/pdf")
                emailIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, group_name)
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String?>(mailId))
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val chooser = Intent.createChooser(emailIntent, null)
                if (progressDialog!!.isShowing()) progressDialog!!.dismiss()
                startActivity(chooser)
            }
        }
    }
}
