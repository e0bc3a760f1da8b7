/*
 * Marks one document as selected after success: adds it to the activity's selection, raises the
 * count, redraws its row at position and refreshes the selection icon.
 */
package com.zalmelia.ai.screen

import com.zalmelia.ai.data_models.DBModel
import app.dialogs.PinSetupDialog

class SelectionCallback(
    private val model: DBModel,
    private val activity: ActMain,
    private val position: Int
) :
    PinSetupDialog.SuccessListener {
    override fun onSuccess() {
        // Set before replaceItem so that the row redrawn at position carries the selected flag.
        model.isSelected = true
        activity.selectedDocs.add(model)
        activity.selectedCount++
        activity.documentAdapter?.replaceItem(model, position)
        activity.updateSelectionIcon()
    }


}
