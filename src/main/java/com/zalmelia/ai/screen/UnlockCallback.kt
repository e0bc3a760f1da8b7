/*
 * On success, stores an empty password and a biometric value of "NO" for one document, shows an
 * "Unlocked" toast, then reloads the document list.
 */
package com.zalmelia.ai.screen

import android.widget.Toast
import app.dialogs.PinSetupDialog

class UnlockCallback(private val activity: ActMain, private val docId: String) :
    PinSetupDialog.SuccessListener {
    override fun onSuccess() {
        activity.database?.savePassword(activity, docId, "")
        activity.database?.saveBiometric(activity, docId, "NO")
        Toast.makeText(ActMain.appContext, "Unlocked", Toast.LENGTH_SHORT).show()
        activity.reloadDocuments()
    }


}
