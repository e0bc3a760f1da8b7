/*
 * Click handler for the text sheet's confirm button. Non-blank text becomes the document's name,
 * the sheet closes, and the shared document screen either updates or adds its text, chosen by
 * isUpdate, using the field's current color and the screen's text style. Blank input only shows a
 * toast.
 */
package com.zalmelia.ai.screen

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog

class ActToolsDocumentConfirmListener(
    private val text: EditText,
    private val inputMethodManager: InputMethodManager,
    private val isUpdate: Boolean,
    private val document: ActToolsDocument,
    private val sheet: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Trimming with it <= ' ' also drops tabs and other control characters, so input such as
        // three spaces counts as blank.
        if (text.text.toString().trim { it <= ' ' }.isNotEmpty()) {
            inputMethodManager.hideSoftInputFromWindow(text.windowToken, 0)
            if (isUpdate) {
                // The untrimmed text is stored, so leading and trailing spaces stay in the name.
                document.documentName = text.text.toString()
                sheet.dismiss()
                ActToolsDocument.instance!!.updateText(
                    text.currentTextColor,
                    ActToolsDocument.instance,
                    ActToolsDocument.instance!!.getTextStyle()
                )
            } else {
                document.documentName = text.text.toString()
                sheet.dismiss()
                ActToolsDocument.instance!!.addText(
                    text.currentTextColor,
                    ActToolsDocument.instance,
                    ActToolsDocument.instance!!.getTextStyle()
                )
            }
            // If the input panel was hidden, it slides up, while the main tools and close icon
            // become INVISIBLE, which keeps their layout space.
            if (document.getInputPanel()!!.visibility == View.GONE) {
                document.getMainToolsView()!!.visibility = View.INVISIBLE
                document.getCloseIcon()!!.visibility = View.INVISIBLE
                ActToolsDocument.instance!!.slideUpAnimation(ActToolsDocument.instance!!.getInputPanel())
            }
        } else {
            Toast.makeText(document, "Please Enter Text", Toast.LENGTH_SHORT).show()
        }
    }
}
