/*
 * Handles the PIN dialog for sharing several documents. An entered PIN runs a protected share,
 * cancel runs the Multiple action without one, and switching off exports all as PDF.
 */
package com.zalmelia.ai.screen

import app.dialogs.PinDialog

class ActViewDocumentAlbumPinListener(private val album: ActViewDocumentAlbum) : PinDialog.PinDialogListener {
    override fun onPinEntered(password: String) {
        album.runActionWithPassword("Multiple", "share", "", password)
    }

    override fun onCancel() {
        album.runAction("Multiple")
    }

    override fun onSwitchOff() {
        album.ExportPdfTask("PDF", "", "", "Multiple", "all").execute()
    }
}
