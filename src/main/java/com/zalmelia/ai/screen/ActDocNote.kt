/*
 * Hosts a rich-text note editor. It reads a group name, a document name and starting HTML from the
 * launching intent, loads the HTML into a RichEditor, shows a banner ad and opens the keyboard on
 * the editor. Every toolbar button forwards a formatting command to the editor. The toggle buttons
 * also flip a boolean field and swap their ring background and icon tint to mirror it. Saving
 * passes the editor's current HTML to ActivityHelper.saveNote under the group and document names,
 * then closes the screen. onCreate must create the store and bind the views before any listener is
 * attached, because the handlers unwrap editor and noteStore with !!.
 */
package com.zalmelia.ai.screen

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import ads.AdController
import com.zalmelia.ai.R
import app.dialogs.ActivityHelper
import jp.wasabeef.richeditor.RichEditor

class ActDocNote : ActBase() {
    /**
     * Assigned in bindViews and null until then; every handler below assumes it is set.
     */
    private var editor: RichEditor? = null
    /**
     * Both names come from intent extras and are unwrapped with !! on save, so the launching
     * intent must supply group_name and current_doc_name or saving throws.
     */
    private var groupName: String? = null
    private var docName: String? = null
    /**
     * Starting HTML from the note extra; it is read only once to seed the editor, and later edits
     * live only in the editor.
     */
    private var noteHtml: String? = null
    private var noteStore: ActivityHelper? = null

    /**
     * These flags record whether their toggle button has been pressed an odd number of times, not
     * the formatting actually under the cursor; they start false, which matches the grey ring
     * look.
     */
    private var boldOn = false
    private var italicOn = false
    /**
     * Read and written through isTextColorToggled and setTextColorToggled from the text-color
     * listener.
     */
    private var textColorToggled = false

    /**
     * The same press-parity flags for the underline, strike, bullet and numbered-list toggles.
     */
    private var underlineOn = false
    private var strikeOn = false
    private var bulletListOn = false
    private var numberListOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doc_note)
        // Created before the listeners are bound, so the save handler's noteStore!! finds it.
        noteStore = ActivityHelper(this)

        bindViews()
        bindClickListeners()

        // Runs after bindViews; before that, editor would still be null and the safe calls would
        // do nothing.
        focusEditorAndShowKeyboard()
    }

    private fun bindViews() {
        // The cast throws if R.id.editor in activity_doc_note is not a RichEditor.
        editor = findViewById<View>(R.id.editor) as RichEditor
        groupName = intent.getStringExtra("group_name")
        docName = intent.getStringExtra("current_doc_name")
        noteHtml = intent.getStringExtra("note")

        // Font size 18 and 10 pixels of padding on every side are applied before the HTML is
        // loaded.
        editor!!.setEditorFontSize(18)
        editor!!.setPadding(10, 10, 10, 10)
        editor!!.html = noteHtml
        editor!!.requestFocus()

        // Banner placement is handed to AdController along with the two containers from the
        // layout.
        AdController.getInstance().showBanner(this, findViewById<ViewGroup>(R.id.ntv_container), findViewById<ViewGroup>(R.id.ad_view_container))
    }
    fun getEditor(): RichEditor? = editor

    fun isTextColorToggled(): Boolean = textColorToggled

    fun setTextColorToggled(toggled: Boolean) {
        textColorToggled = toggled
    }

    /**
     * SHOW_IMPLICIT asks the input method to open the keyboard without forcing it.
     */
    fun focusEditorAndShowKeyboard() {
        editor?.focusEditor()
        editor?.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun bindClickListeners() {
        findViewById<View>(R.id.btn_back).setOnClickListener { onBackPressed() }
        // Order matters: the toast and hideKeyboard run before the note is written, and
        // finish() runs last so the editor is still live when its html is read.
        findViewById<View>(R.id.btn_save).setOnClickListener {
            Toast.makeText(this@ActDocNote, "Note Saved", Toast.LENGTH_SHORT).show()
            helpers.hideKeyboard(this@ActDocNote)
            // The group and doc names must be non-null here; the editor's HTML is passed as it
            // stands at this moment.
            noteStore!!.saveNote(groupName!!,docName!!,editor!!.html)
            finish()
        }

        // Applies bold directly; unlike action_toggle_bold, it leaves boldOn and the btn_bold ring
        // unchanged.
        findViewById<View>(R.id.action_bold).setOnClickListener {
            editor!!.setBold()
        }
        findViewById<View>(R.id.action_insert_line).setOnClickListener {
            // Appends a rule to the end of the whole document rather than at the cursor; a null
            // html counts as empty, so "<p>a</p>" becomes "<p>a</p><hr>" and null becomes "<hr>".
            editor!!.html = (editor!!.html ?: "") + "<hr>"
        }
        // This pattern repeats for italic, underline, strike, bullets and numbers: flip the flag,
        // set the ring background and icon tint to match, then send the command. Trace: the first
        // press sets boldOn true with a highlighted ring and white icon; the second press returns
        // to a grey ring and dark_blue icon.
        findViewById<View>(R.id.action_toggle_bold).setOnClickListener {
            if (boldOn) {
                boldOn = false
                findViewById<View>(R.id.btn_bold).background = resources.getDrawable(R.drawable.grey_ring_bg)
                (findViewById<View>(R.id.img_bold) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.dark_blue
                    )
                )
            } else {
                boldOn = true
                findViewById<View>(R.id.btn_bold).background = resources.getDrawable(R.drawable.highlighted_ring_bg)
                (findViewById<View>(R.id.img_bold) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
            }

            // The editor command runs on both branches; only the button's look depends on the
            // flag.
            editor!!.setBold()
        }


        findViewById<View>(R.id.action_toggle_italic).setOnClickListener {
            if (italicOn) {
                italicOn = false
                findViewById<View>(R.id.btn_italic).background = resources.getDrawable(R.drawable.grey_ring_bg)
                (findViewById<View>(R.id.img_italic) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.dark_blue
                    )
                )
            } else {
                italicOn = true
                findViewById<View>(R.id.btn_italic).background = resources.getDrawable(R.drawable.highlighted_ring_bg)
                (findViewById<View>(R.id.img_italic) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
            }

            editor!!.setItalic()
        }
        findViewById<View>(R.id.action_toggle_underline).setOnClickListener {
            if (underlineOn) {
                underlineOn = false
                findViewById<View>(R.id.btn_underline).background = resources.getDrawable(R.drawable.grey_ring_bg)
                (findViewById<View>(R.id.img_underline) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.dark_blue
                    )
                )
            } else {
                underlineOn = true
                findViewById<View>(R.id.btn_underline).background = resources.getDrawable(R.drawable.highlighted_ring_bg)
                (findViewById<View>(R.id.img_underline) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
            }

            editor!!.setUnderline()
        }
        // Shares setStrikeThrough with action_strike_thru, which changes neither strikeOn nor the
        // ring.
        findViewById<View>(R.id.action_toggle_strike).setOnClickListener {
            if (strikeOn) {
                strikeOn = false
                findViewById<View>(R.id.btn_strike).background = resources.getDrawable(R.drawable.grey_ring_bg)
                (findViewById<View>(R.id.img_strike) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.dark_blue
                    )
                )
            } else {
                strikeOn = true
                findViewById<View>(R.id.btn_strike).background = resources.getDrawable(R.drawable.highlighted_ring_bg)
                (findViewById<View>(R.id.img_strike) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
            }

            editor!!.setStrikeThrough()
        }
        // Bullets and numbered lists keep separate flags, so both buttons can show as highlighted
        // at once even though each press sends only its own command.
        findViewById<View>(R.id.action_toggle_bullets).setOnClickListener {
            if (bulletListOn) {
                bulletListOn = false
                findViewById<View>(R.id.btn_bullets).background = resources.getDrawable(R.drawable.grey_ring_bg)
                (findViewById<View>(R.id.img_bullets) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.dark_blue
                    )
                )
            } else {
                bulletListOn = true
                findViewById<View>(R.id.btn_bullets).background = resources.getDrawable(R.drawable.highlighted_ring_bg)
                (findViewById<View>(R.id.img_bullets) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
            }

            editor!!.setBullets()
        }
        findViewById<View>(R.id.action_toggle_ordered).setOnClickListener {
            if (numberListOn) {
                numberListOn = false
                findViewById<View>(R.id.btn_ordered).background = resources.getDrawable(R.drawable.grey_ring_bg)
                (findViewById<View>(R.id.img_ordered) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.dark_blue
                    )
                )
            } else {
                numberListOn = true
                findViewById<View>(R.id.btn_ordered).background = resources.getDrawable(R.drawable.highlighted_ring_bg)
                (findViewById<View>(R.id.img_ordered) as ImageView).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
            }

            editor!!.setNumbers()
        }
        // Heading levels 1 to 6 map one-to-one to the six buttons and carry no highlight state.
        findViewById<View>(R.id.action_heading1).setOnClickListener { editor!!.setHeading(1) }
        findViewById<View>(R.id.action_heading2).setOnClickListener { editor!!.setHeading(2) }
        findViewById<View>(R.id.action_heading3).setOnClickListener { editor!!.setHeading(3) }
        findViewById<View>(R.id.action_heading4).setOnClickListener { editor!!.setHeading(4) }
        findViewById<View>(R.id.action_heading5).setOnClickListener { editor!!.setHeading(5) }
        findViewById<View>(R.id.action_heading6).setOnClickListener { editor!!.setHeading(6) }

        // An object expression is used so that the colored flag lives with this listener instance.
        findViewById<View>(R.id.action_text_color).setOnClickListener(object : View.OnClickListener {
            // Alternates the text color between red and black on each click
            private var colored = false
            override fun onClick(v: View) {
                // Trace: the first click finds colored false, applies RED and highlights the
                // button; the second applies BLACK and greys it. colored and textColorToggled both
                // start false and flip together, so the ring follows the colour being applied.
                getEditor()!!.setTextColor(if (colored) Color.BLACK else Color.RED)
                colored = !colored

                if (isTextColorToggled()) {
                    setTextColorToggled(false)
                    findViewById<View>(R.id.btn_text_color).background = resources.getDrawable(R.drawable.grey_ring_bg)
                    (findViewById<View>(R.id.img_text_color) as ImageView).setColorFilter(
                        ContextCompat.getColor(
                            this@ActDocNote,
                            R.color.dark_blue
                        )
                    )
                } else {
                    setTextColorToggled(true)
                    findViewById<View>(R.id.btn_text_color).background = resources.getDrawable(R.drawable.highlighted_ring_bg)
                    (findViewById<View>(R.id.img_text_color) as ImageView).setColorFilter(
                        ContextCompat.getColor(
                            this@ActDocNote,
                            R.color.white
                        )
                    )
                }
            }
        })
        // These second-row buttons only forward to the private wrappers below and update no flag
        // or button look; action_italic and action_underline send the same commands as their
        // toggle counterparts.
        findViewById<View>(R.id.action_strike_thru).setOnClickListener {
            toggleStrikeThrough()
        }
        findViewById<View>(R.id.action_subscript).setOnClickListener {
            toggleSubscript()
        }
        // Undo and redo use the editor's own history, so they can reverse formatting without
        // resetting any toggle flag or ring.
        findViewById<View>(R.id.action_undo).setOnClickListener {
            undo()
        }
        findViewById<View>(R.id.action_redo).setOnClickListener {
            redo()
        }
        findViewById<View>(R.id.action_italic).setOnClickListener {
            toggleItalic()
        }
        findViewById<View>(R.id.action_underline).setOnClickListener {
            toggleUnderline()
        }
        findViewById<View>(R.id.action_block_quote).setOnClickListener {
            toggleBlockQuote()
        }
        findViewById<View>(R.id.action_remove_format).setOnClickListener {
            removeFormat()
        }

    }

    /**
     * Each wrapper unwraps editor with !!, so it relies on bindViews having run.
     */
    private fun toggleStrikeThrough() {
        editor!!.setStrikeThrough()
    }

    private fun toggleSubscript() {
        editor!!.setSubscript()
    }

    private fun undo() {
        editor!!.undo()
    }

    private fun redo() {
        editor!!.redo()
    }

    private fun toggleItalic() {
        editor!!.setItalic()
    }

    private fun toggleUnderline() {
        editor!!.setUnderline()
    }

    private fun toggleBlockQuote() {
        editor!!.setBlockquote()
    }

    /**
     * Clears formatting in the editor only; any highlighted toggle button keeps its flag and look.
     */
    private fun removeFormat() {
        editor!!.removeFormat()
    }

}
