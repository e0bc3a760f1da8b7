/*
 * Shows a short toast with the title_report_saved_in_account string, wrapped as a Runnable so it
 * can be posted.
 */
package com.zalmelia.ai.screen

import android.widget.Toast
import com.zalmelia.ai.R

class ActViewDocumentAlbumToastRunnable(private val album: ActViewDocumentAlbum) : Runnable {
    override fun run() {
        Toast.makeText(
            album,
            album.resources.getString(R.string.title_report_saved_in_account),
            Toast.LENGTH_SHORT
        ).show()
    }
}
