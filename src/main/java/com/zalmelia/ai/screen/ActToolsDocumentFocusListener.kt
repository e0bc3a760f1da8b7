package com.zalmelia.ai.screen

import android.view.View
import android.widget.EditText

/**
 * Click handler that moves input focus to the given text field.
 */
class ActToolsDocumentFocusListener(private val text: EditText) : View.OnClickListener {
    override fun onClick(view: View) {
        text.requestFocus()
    }
}
