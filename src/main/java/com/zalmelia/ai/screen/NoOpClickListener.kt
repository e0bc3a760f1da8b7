package com.zalmelia.ai.screen

import android.content.DialogInterface

/**
 * DialogInterface.OnClickListener that does nothing.
 */
class NoOpClickListener internal constructor() : DialogInterface.OnClickListener {
    /**
     * Both arguments are ignored, so any dialog button can use it.
     */
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // do nothing
    }
}
