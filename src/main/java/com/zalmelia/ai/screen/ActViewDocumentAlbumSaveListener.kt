/*
 * Handles the PIN dialog for saving from the current album. An entered PIN runs a protected save
 * of the group, cancel downloads only the image of the document at position, and switching off
 * saves the group as PDF.
 */
package com.zalmelia.ai.screen

import app.dialogs.PinDialog

class ActViewDocumentAlbumSaveListener(
    private val album: ActViewDocumentAlbum,
    private val position: Int
) : PinDialog.PinDialogListener {
    override fun onPinEntered(password: String) {
        // currentGroup must already be set, or this throws.
        album.runActionWithPassword("", "save", ActViewDocumentAlbum.currentGroup!!, password)
    }

    override fun onCancel() {
        val arrayList = ArrayList<String>()
        // The document's image path must be non-null, or this throws.
        arrayList.add(ActViewDocumentAlbum.documents[position].group_doc_img!!)
        album.DownloadImageTask(arrayList).execute()
    }

    override fun onSwitchOff() {
        album.SavePdfTask("PDF", "", ActViewDocumentAlbum.currentGroup!!).execute()
    }
}
