/*
 * Applies a chosen tag to one document, confirms with a toast, points the activity's tag selection
 * at the last stored tag and reloads; tag-list changes are ignored.
 */
package com.zalmelia.ai.screen

import android.widget.Toast
import app.dialogs.TagDialogs

class TagAddedCallback(private val activity: ActMain, private val docId: String) :
    TagDialogs.TagListener {

    override fun onTagAdded(tag: String) {

        activity.database?.updateTag(activity, docId, tag)
        Toast.makeText(activity, "Successfully changed", Toast.LENGTH_SHORT).show()
        val tagList = TagDialogs.loadTags(activity)
        // The index is size - 1, the last loaded tag, so an empty list gives -1.
        activity.selectedTagIndex = tagList.size - 1
        activity.reloadDocuments()

    }

    override fun onTagsChanged() {}
}
