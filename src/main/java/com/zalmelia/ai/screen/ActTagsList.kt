/*
 * Shows the tags returned by TagDialogs.helper in a vertical list. Adding, renaming and deleting
 * each open a TagDialogs sheet whose listener sets the changed flag and reloads the list. On back,
 * that flag decides whether RESULT_OK is returned to the caller. The binding has to be inflated
 * before bindViews, because the add and back buttons come from it.
 */
package com.zalmelia.ai.screen

import com.zalmelia.ai.R
import com.zalmelia.ai.data_models.TagsModel

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TagsAdapter
import databinding.TagsListBinding
import ads.AdController
import app.dialogs.TagDialogs

class ActTagsList : ActBase() {

    private var recyclerView: RecyclerView? = null
    private var adapter: TagsAdapter? = null
    private var tags = ArrayList<TagsModel>()
    private var binding: TagsListBinding? = null
    /**
     * onBackPressed unwraps this with a non-null assertion, so passing null to updateChanged makes
     * back throw.
     */
    private var changed: Boolean? = false

    /**
     * Does the same as the listeners in deleteTag and renameTag, and is used for new tags;
     * onTagAdded does nothing.
     */
    class TagsCallback(private val ctx: ActTagsList) : TagDialogs.TagListener {
        override fun onTagsChanged() {
            ctx.updateChanged(true)
            ctx.loadTags()
        }

        override fun onTagAdded(tagName: String) {}
    }

    private fun bindViews() {
        recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        binding?.addButton?.setOnClickListener { onAddClicked(this, it) }
        binding?.backButton?.setOnClickListener { onBackClicked(this, it) }
        loadTags()
    }

    private fun loadTags() {
        // Empties the old list, which the current adapter still holds, before the reference is
        // replaced with the helper's new list.
        tags.clear()
        tags = TagDialogs.helper.loadTags(this)
        // A new adapter and layout manager are attached on every reload instead of notifying the
        // existing adapter.
        adapter = TagsAdapter(this, tags as ArrayList<TagsModel?>)
        recyclerView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.adapter = adapter
    }

    /**
     * The position is passed unchanged to TagDialogs.helper, which does the actual deletion.
     */
    fun deleteTag(position: Int) {
        TagDialogs.helper.showDeleteTagSheet(position, this, object : TagDialogs.TagListener {
            override fun onTagsChanged() {
                updateChanged(true)
                loadTags()
            }

            override fun onTagAdded(tagName: String) {}
        })
    }

    fun renameTag(position: Int) {
        TagDialogs.helper.showEditTagSheet(this, position, object : TagDialogs.TagListener {
            override fun onTagsChanged() {
                updateChanged(true)
                loadTags()
            }

            override fun onTagAdded(tagName: String) {}
        })
    }

    fun updateChanged(changed: Boolean?) {
        this.changed = changed
    }

    override fun onBackPressed() {
        // Without a change, no result is set, so the caller gets the platform default,
        // RESULT_CANCELED.
        if (changed!!) {
            setResult(RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TagsListBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        AdController.getInstance().showBanner(this, findViewById(R.id.container), findViewById(R.id.admon_container_callout))
        bindViews()
    }

    companion object {
        private fun onAddClicked(activity: ActTagsList, v: View) {
            TagDialogs.helper.showNewTagSheet(activity, ActTagsList.TagsCallback(activity));
        }

        private fun onBackClicked(activity: ActTagsList, view: View) {
            activity.onBackPressed()
        }
    }
}
