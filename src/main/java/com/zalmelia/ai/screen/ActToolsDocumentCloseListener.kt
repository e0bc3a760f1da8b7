/*
 * Click handler for closing the text sheet: it hides the keyboard and, if the document's input
 * panel is showing, hides the cancel, OK and secondary views, shows the main tools and close icon,
 * and slides the panel down. Only then is the sheet dismissed.
 */
package com.zalmelia.ai.screen

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.google.android.material.bottomsheet.BottomSheetDialog

class ActToolsDocumentCloseListener(
    private val inputMethodManager: InputMethodManager,
    private val text: EditText,
    private val document: ActToolsDocument,
    private val sheet: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        inputMethodManager.hideSoftInputFromWindow(text.windowToken, 0)
        // When the panel is already hidden, only the keyboard and the sheet are dealt with.
        if (document.getInputPanel()!!.visibility == View.VISIBLE) {
            document.getCancelView()!!.visibility = View.GONE
            document.getOkView()!!.visibility = View.GONE
            document.getSecondaryView()!!.visibility = View.GONE
            document.getMainToolsView()!!.visibility = View.VISIBLE
            document.getCloseIcon()!!.visibility = View.VISIBLE
            ActToolsDocument.instance!!.slideDownAnimation(ActToolsDocument.instance!!.getInputPanel())
        }
        sheet.dismiss()
    }
}
