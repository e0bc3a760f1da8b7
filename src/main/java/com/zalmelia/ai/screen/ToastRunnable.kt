/*
 * Shows a short toast with the document-exported message from resources, wrapped as a Runnable for
 * code that posts work.
 */
package com.zalmelia.ai.screen

import android.widget.Toast
import com.zalmelia.ai.R

class ToastRunnable(private val activity: ActMain) : Runnable {

    override fun run() {

        Toast.makeText(
            activity,
            activity.resources.getString(R.string.document_exported_to_files_app),
            Toast.LENGTH_SHORT
        ).show()

    }
}
