/*
 * Dialog button handler that takes no action when its button is pressed.
 */
package com.zalmelia.ai.screen

import android.content.DialogInterface

class ActToolsDocumentNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
    }
}
