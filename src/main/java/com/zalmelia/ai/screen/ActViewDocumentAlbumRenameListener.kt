package com.zalmelia.ai.screen

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog

class ActViewDocumentAlbumRenameListener(
    private val text: EditText,
    private val album: ActViewDocumentAlbum,
    private val groupName: String?,
    private val sheet: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        // A name is valid when it is non-empty and does not start with a digit; the check uses the
        // untrimmed text.
        if (text.text.toString() != "" && !Character.isDigit(
                text.text.toString()[0]
            )
        ) {
            // The stored group is renamed with the trimmed text, and the title is then updated to
            // match.
            album.activityHelper!!.renameGroup(album, groupName!!, text.text.toString().trim { it <= ' ' })
            sheet.dismiss()
            ActViewDocumentAlbum.currentGroup = text.text.toString()
            album.titleView!!.text = ActViewDocumentAlbum.currentGroup
            return
        }
        Toast.makeText(album, "Please Enter Valid Document Name!", 0).show()
    }
}
