/*
 * Shows the album's loaded documents: a two-column grid with a new adapter when the shared
 * documents list is non-empty, else the empty layout, then hides the progress view. If the screen
 * allows it and the launching intent has SHOW_DOWNLOAD_PDF, it opens the PDF download for position
 * 0 and clears the pending flag. It touches views, so it has to run on the main thread, and
 * currentGroup must be set.
 */
package com.zalmelia.ai.screen

import app.adapter.DocumentGroupAdapter
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ActViewDocumentAlbumLoadRunnable(private val album: ActViewDocumentAlbum) : Runnable {
    override fun run() {
        if (ActViewDocumentAlbum.documents.size > 0) {
            album.emptyLayout!!.visibility = View.GONE
            album.documentsRecyclerView!!.setHasFixedSize(true)
            album.documentsRecyclerView!!.layoutManager = GridLayoutManager(album, 2, RecyclerView.VERTICAL, false)
            album.documentAdapter = DocumentGroupAdapter(
                ActViewDocumentAlbum.instance!!,
                ActViewDocumentAlbum.documents,
                ActViewDocumentAlbum.currentGroup!!
            )
            album.documentsRecyclerView!!.adapter = album.documentAdapter
        } else {
            album.emptyLayout!!.visibility = View.VISIBLE
        }
        album.loadingState?.progressView?.visibility = View.GONE
        if (album.shouldShowDownloadPdf() && album.intent.hasExtra("SHOW_DOWNLOAD_PDF")) {
            album.openDownloadPdf(0)
            album.setDownloadPending(false)
        }
    }
}
