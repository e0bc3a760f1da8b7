/*
 * Maps the three outcomes of a PIN dialog for one document onto activity actions: an entered PIN
 * saves with that password, cancel exports, and switch-off shares by email.
 */
package com.zalmelia.ai.screen

import app.dialogs.PinDialog

class PasswordDialogCallback(private val activity: ActMain, private val docId: String) :
    PinDialog.PinDialogListener {
    override fun onPinEntered(password: String) {

        activity.savePdfOrShare(docId, "save", docId, password)
    }

    override fun onCancel() {
        activity.ExportTask(docId).execute()

    }

    override fun onSwitchOff() {
        activity.shareDocumentByEmail(docId)
    }


}
