/*
 * Builds and shows a PIN dialog in which lock and unlock icons, two switches and four
 * one-character boxes decide which of three listener callbacks fires on confirm. showPinDialog
 * inflates the layout, looks up its views and wires each click or checked-change to a private
 * companion helper, passing in only the views that helper touches. The helpers share one
 * Ref.BooleanRef, pinEnabled: the lock icons write it and the confirm handler reads it.
 * PinTextWatcher moves focus forward as each box fills, and PinBackspaceListener clears the
 * previous box and moves focus back. Confirm reports the joined PIN only when pinEnabled is true,
 * the PIN switch is checked and all four boxes are non-empty.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.zalmelia.ai.R
import kotlin.jvm.internal.Ref

abstract class PinDialog {
    companion object {
        /**
         * Dismisses without calling any PinDialogListener method, so closing through the close
         * icon reports nothing to the caller.
         */
        private fun dismissDialog(dialog: Dialog, view: View) {
            dialog.dismiss()
        }

        /**
         * Chooses the outcome in this order. If pinEnabled is false, it calls onCancel. If
         * pinEnabled is true but the switch is off, it calls onSwitchOff. If both are on and all
         * boxes are filled, it calls onPinEntered. If both are on but a box is empty, it shows a
         * toast and the dialog stays open.
         */
        private fun onConfirmClicked(
            pinEnabled: Ref.BooleanRef,
            pinSwitch: SwitchCompat,
            pin1: EditText, pin2: EditText, pin3: EditText, pin4: EditText,
            listener: PinDialogListener,
            dialog: Dialog,
            activity: Activity,
            view: View
        ) {
            if (pinEnabled.element) {
                if (pinSwitch.isChecked) {
                    if (isPinComplete(pin1, pin2, pin3, pin4)) {

                        val p1 = pin1.text
                        val p2 = pin2.text
                        val p3 = pin3.text
                        val p4 = pin4.text

                        // The string template calls toString on each Editable, so boxes holding 1,
                        // 2, 3 and 4 give "1234".
                        val pin = "$p1$p2$p3$p4"

                        listener.onPinEntered(pin)
                        dialog.dismiss()
                    } else {
                        // No dismiss here, so the user can fill the missing boxes and press
                        // confirm again.
                        Toast.makeText(activity, "Please enter pin", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    listener.onSwitchOff()
                    dialog.dismiss()
                }
            } else {
                listener.onCancel()
                dialog.dismiss()
            }

        }

        /**
         * Sets the flag back to true and shows the switch bar. The help text and PIN boxes are
         * then matched to the switch's current state, because onPinSwitchChanged runs only when
         * the switch changes.
         */
        private fun enableLock(
            pinEnabled: Ref.BooleanRef,
            lock: ImageView,
            activity: Activity,
            unLock: ImageView,
            switchBar: LinearLayout,
            pinSwitch: SwitchCompat,
            tvPinHelp: View,
            pinContainer: LinearLayout,
            view: View
        ) {
            pinEnabled.element = true

            lock.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_lock_red))
            unLock.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_unlock))
            unLock.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_unlock))

            switchBar.visibility = View.VISIBLE
            if (pinSwitch.isChecked) {
                tvPinHelp.visibility = View.VISIBLE
                pinContainer.visibility = View.VISIBLE
            } else {
                tvPinHelp.visibility = View.GONE
                pinContainer.visibility = View.GONE
            }
        }

        /**
         * Clearing the flag makes the next confirm call onCancel, whatever the switch or boxes
         * hold. showPinDialog passes switchBar as secondPin, so this hides the switch bar along
         * with the help text and the PIN boxes.
         */
        private fun disableLock(
            pinEnabled: Ref.BooleanRef,
            lock: ImageView,
            activity: Activity,
            unLock: ImageView,
            secondPin: LinearLayout,
            tvPinHelp: View,
            pinContainer: LinearLayout,
            view: View
        ) {
            pinEnabled.element = false

            lock.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_unlock))
            unLock.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_lock_red))

            secondPin.visibility = View.GONE
            tvPinHelp.visibility = View.GONE
            pinContainer.visibility = View.GONE

        }

        /**
         * Shows the sec row while secondSwitch is checked and hides it otherwise; buttonView is
         * not read.
         */
        private fun onSecondSwitchChanged(
            sec: LinearLayout,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            if (isChecked) {
                sec.visibility = View.VISIBLE
            } else {
                sec.visibility = View.GONE
            }
        }

        /**
         * Keeps the help text and the PIN boxes visible only while pinSwitch is checked.
         * enableLock repeats the same rule when lock mode is switched back on.
         */
        private fun onPinSwitchChanged(
            tvPinHelp: View,
            pinContainer: LinearLayout,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            if (isChecked) {
                tvPinHelp.visibility = View.VISIBLE
                pinContainer.visibility = View.VISIBLE
            } else {
                tvPinHelp.visibility = View.GONE
                pinContainer.visibility = View.GONE
            }
        }

        /**
         * This and the next two helpers give three levels: both pin views and both indicator
         * images normal, only the first green, or both green. Each sets a background tint on the
         * views and a colour filter on the images.
         */
        private fun tintAllNormal(
            pin1: View,
            activity: Activity,
            pin2: View,
            pInd1: ImageView,
            pInd2: ImageView,
            view: View
        ) {
            pin1.backgroundTintList = ColorStateList.valueOf(activity.resources.getColor(R.color.colorPinNormal))
            pin2.backgroundTintList = ColorStateList.valueOf(activity.resources.getColor(R.color.colorPinNormal))

            pInd1.setColorFilter(ContextCompat.getColor(activity, R.color.colorPinNormal))
            pInd2.setColorFilter(ContextCompat.getColor(activity, R.color.colorPinNormal))
        }

        private fun tintFirstActive(
            pin1: View,
            activity: Activity,
            pin2: View,
            pInd1: ImageView,
            pInd2: ImageView,
            view: View
        ) {
            pin1.backgroundTintList = ColorStateList.valueOf(activity.resources.getColor(R.color.colorGreen))
            pin2.backgroundTintList = ColorStateList.valueOf(activity.resources.getColor(R.color.colorPinNormal))

            pInd1.setColorFilter(ContextCompat.getColor(activity, R.color.colorGreen))
            pInd2.setColorFilter(ContextCompat.getColor(activity, R.color.colorPinNormal))
        }

        private fun tintAllActive(
            v1: View,
            activity: Activity,
            v2: View,
            pInd1: ImageView,
            pInd2: ImageView,
            view: View
        ) {
            v1.backgroundTintList = ColorStateList.valueOf(activity.resources.getColor(R.color.colorGreen))
            v2.backgroundTintList = ColorStateList.valueOf(activity.resources.getColor(R.color.colorGreen))

            pInd1.setColorFilter(ContextCompat.getColor(activity, R.color.colorGreen))
            pInd2.setColorFilter(ContextCompat.getColor(activity, R.color.colorGreen))
        }

        /**
         * Returns false at the first empty box. Only zero length counts as empty, so a box holding
         * a single space passes, and the characters are never checked to be digits.
         */
        fun isPinComplete(pin1: EditText, pin2: EditText, pin3: EditText, pin4: EditText): Boolean {
            if (TextUtils.isEmpty(pin1.text.toString())) {
                return false
            }

            if (TextUtils.isEmpty(pin2.text.toString())) {
                return false
            }

            if (TextUtils.isEmpty(pin3.text.toString())) {
                return false
            }

            if (TextUtils.isEmpty(pin4.text.toString())) {
                return false
            }
            return true
        }

        fun showPinDialog(
            activity: Activity,
            name: String,
            listener: PinDialogListener
        ) {
            // A BooleanRef gives every click lambda one shared, mutable flag. It starts true, so a
            // confirm with no icon tapped follows the PIN path.
            val pinEnabled = Ref.BooleanRef()
            pinEnabled.element = true

            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_pin)
            val window = dialog.window!!
            // A transparent window background lets the layout's own background show, and
            // MATCH_PARENT stretches the dialog to full width.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            val close = dialog.findViewById<ImageView>(R.id.ivClosePin)

            val tvTitle = dialog.findViewById<TextView>(R.id.tvPinTitle)
            val lock = dialog.findViewById<ImageView>(R.id.ivLock)
            val unLock = dialog.findViewById<ImageView>(R.id.ivUnlock)

            val pinSwitch = dialog.findViewById<SwitchCompat>(R.id.switchPin)
            val secondSwitch = dialog.findViewById<SwitchCompat>(R.id.switchPinCreate)

            val tvPinHelp = dialog.findViewById<View>(R.id.tvPinHelp)
            val pin1 = dialog.findViewById<View>(R.id.pin1)
            val pin2 = dialog.findViewById<View>(R.id.pin2)
            val pIndicator1 = dialog.findViewById<ImageView>(R.id.ic_ng)
            val pIndicator2 = dialog.findViewById<ImageView>(R.id.ic_dif)
            val pIndicator3 = dialog.findViewById<ImageView>(R.id.ic_dot)

            val pinContainer = dialog.findViewById<LinearLayout>(R.id.pinContainer)
            val sec = dialog.findViewById<LinearLayout>(R.id.ln_secondSwitch)
            val switchBar = dialog.findViewById<LinearLayout>(R.id.switchBar)

            val p1 = dialog.findViewById<EditText>(R.id.p1)
            val p2 = dialog.findViewById<EditText>(R.id.p2)
            val p3 = dialog.findViewById<EditText>(R.id.p3)
            val p4 = dialog.findViewById<EditText>(R.id.p4)

            val confirm = dialog.findViewById<TextView>(R.id.btnConfirm)

            // The caller-supplied name becomes the dialog title.
            tvTitle.text = name

            close.setOnClickListener { dismissDialog(dialog, it) }
            confirm.setOnClickListener { view->
                onConfirmClicked(pinEnabled, pinSwitch, p1, p2, p3, p4, listener, dialog, activity, view)
            }
            lock.setOnClickListener { view->
                enableLock(pinEnabled, lock, activity, unLock, switchBar, pinSwitch, tvPinHelp, pinContainer, view)
            }
            unLock.setOnClickListener { view->
                disableLock(pinEnabled, lock, activity, unLock, switchBar, tvPinHelp, pinContainer, view)
            }
            // secondSwitch toggles the sec row, while pinSwitch toggles the help text and the PIN
            // boxes.
            secondSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                onSecondSwitchChanged(sec, buttonView, isChecked) }

            pinSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                onPinSwitchChanged(tvPinHelp, pinContainer, buttonView, isChecked) }

            // Tapping an indicator sets a level: the first gives none green, the second the first
            // green, the third both green. The images recoloured are pIndicator2 and pIndicator3,
            // so pIndicator1 keeps its colour.
            pIndicator1.setOnClickListener { view->
                tintAllNormal(pin1, activity, pin2, pIndicator2, pIndicator3, view)
            }

            pIndicator2.setOnClickListener { view->
                tintFirstActive(pin1, activity, pin2, pIndicator2, pIndicator3, view)
            }

            pIndicator3.setOnClickListener { view->
                tintAllActive(pin1, activity, pin2, pIndicator2, pIndicator3, view)
            }

            // The watchers chain p1 to p2 to p3 to p4 for focus. p4 gets a null next box because
            // filling it moves focus nowhere.
            p1.addTextChangedListener(PinTextWatcher(p1, p2))
            p2.addTextChangedListener(PinTextWatcher(p2, p3))
            p3.addTextChangedListener(PinTextWatcher(p3, p4))
            p4.addTextChangedListener(PinTextWatcher(p4, null))

            // The key listeners chain backwards, p4 to p3 to p2 to p1. p1 gets a null previous box
            // because the id check in onKey stops it there.
            p1.setOnKeyListener(PinBackspaceListener(p1, null))
            p2.setOnKeyListener(PinBackspaceListener(p2, p1))
            p3.setOnKeyListener(PinBackspaceListener(p3, p2))
            p4.setOnKeyListener(PinBackspaceListener(p4, p3))

            // All listeners are attached before show, so no input reaches the views before they
            // are wired.
            dialog.show()

        }
    }

    /**
     * Moves focus to nextView once the watched box holds exactly one character. For example,
     * typing 7 into an empty p2 gives length 1 and focuses p3, while deleting back to empty gives
     * length 0 and leaves focus alone.
     */
    class PinTextWatcher(private val currentView: View, private val nextView: View?) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
        override fun afterTextChanged(s: Editable) {
            val text = s.toString()
            // Branching on the view id keeps nextView from being dereferenced for p4, the one box
            // built with a null next view. A view with any other id does nothing.
            when (currentView.id) {
                R.id.p1 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.p2 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.p3 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.p4 -> {}
            }
        }
    }

    class PinBackspaceListener(private val currentPin: EditText,
                               private val previousPin: EditText?) : View.OnKeyListener {
        /**
         * Consumes only a key-down of the delete key on an empty box other than p1. Key-up events,
         * other keys and deletes in a non-empty box return false, so the EditText handles them
         * itself and removes its own character.
         */
        override fun onKey(view: View?, i: Int, event: KeyEvent?): Boolean {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                if (i == KeyEvent.KEYCODE_DEL) {
                    // The id check keeps p1, whose previousPin is null, out of this branch.
                    if (currentPin.id != R.id.p1 && currentPin.text.isEmpty()) {
                        // Backspace on an empty box clears the previous box and moves focus there
                        previousPin!!.setText(null)
                        previousPin.requestFocus()
                        // Returning true consumes the key, so the now-focused previous box does
                        // not also receive this same delete.
                        return true
                    }
                }
            }
            return false
        }

    }

    /**
     * Has one callback for each confirm outcome in onConfirmClicked. Dismissing with the close
     * icon calls none of them.
     */
    interface PinDialogListener {
        fun onPinEntered(pin: String)

        fun onSwitchOff()

        fun onCancel()
    }
}
