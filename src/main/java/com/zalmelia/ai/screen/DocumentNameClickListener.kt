/*
 * Renames a document from a typed name when the name passes checks, then closes the sheet and
 * refreshes the activity; otherwise a toast asks again and the sheet stays open.
 */
package com.zalmelia.ai.screen

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog

class DocumentNameClickListener(
        private val editText: EditText,
        private val activity: ActMain,
        private val docId: String?,
        private val dialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(
            view: View
    ) {
        // Emptiness is tested first so that [0] has a character to read; "scan1" passes, while "my
        // scan" and "1scan" fail.
        if (!TextUtils.isEmpty(editText.text.toString())
                && !editText.text.toString().contains(" ") && !Character.isDigit(
                        editText.text.toString()[0]
                )
        ) {
            // Spaces are already rejected, so the trim only strips other characters at or below '
            // ', such as tabs or line breaks.
            activity.database!!.renameDocument(activity, docId!!, editText.text.toString().trim { it <= ' ' })
            dialog.dismiss()
            activity.RefreshTask().execute()
        } else {
            Toast.makeText(
                    activity, "Please Enter Valid Document Name!", Toast.LENGTH_SHORT
            ).show()


        }
    }
}
