/*
 * Stores a new PIN and biometric value for one document, confirms with a toast, then reloads the
 * document list.
 */
package com.zalmelia.ai.screen

import android.widget.Toast
import app.dialogs.PinSetupDialog

class PinCreatedCallback(private val activity: ActMain, private val docId: String) :
    PinSetupDialog.PinEnteredListener {
    override fun onPinEntered(password: String, biometric: String) {
        // If database is null, both saves are skipped, but the success toast and the reload still
        // run.
        activity.database?.savePassword(activity, docId, password)
        activity.database?.saveBiometric(activity, docId, biometric)
        Toast.makeText(ActMain.appContext, "PIN created successfully", Toast.LENGTH_SHORT).show()
        activity.reloadDocuments()

    }


}
