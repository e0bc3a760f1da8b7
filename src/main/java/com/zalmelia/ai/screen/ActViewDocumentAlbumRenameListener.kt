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
        // trimmed text, the name that is stored.
        val name = text.text.toString().trim { it <= ' ' }
        if (name != "" && !Character.isDigit(
                name[0]
            )
        ) {
            // The stored group is renamed with the trimmed text, and the title is then updated to
            // match.
            album.activityHelper!!.renameGroup(album, groupName!!, name)
            sheet.dismiss()
            ActViewDocumentAlbum.currentGroup = name
            album.titleView!!.text = ActViewDocumentAlbum.currentGroup
            return
        }
        Toast.makeText(album, "Please Enter Valid Document Name!", Toast.LENGTH_SHORT).show()
    }
}
