/*
 * Builds two four-field PIN dialogs: one collects a new PIN and a biometric opt-in, and the other
 * checks a typed PIN against a given one, optionally offering a biometric prompt first. Both
 * dialogs wire up the fields the same way. PinTextWatcher moves focus forward after a digit, and
 * BackspaceKeyListener moves it back on delete, so the four EditTexts behave as one input. The set
 * dialog reports the joined PIN and a "YES"/"NO" flag through PinEnteredListener. The verify
 * dialog accepts that same flag string and reports through SuccessListener, either from the typed
 * PIN or from BiometricCallback.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.zalmelia.ai.R
import com.zalmelia.ai.screen.ActBase
import android.text.Editable

abstract class PinSetupDialog {

    companion object PinDialogHelper {

        /**
         * Returns true only when none of the four fields is empty; the content and length of each
         * field are not checked. It stops at the first empty field.
         */
        fun isPinFilled(pin1: EditText, pin2: EditText, pin3: EditText, pin4: EditText): Boolean {
            if (TextUtils.isEmpty(pin1.text.toString())) return false
            if (TextUtils.isEmpty(pin2.text.toString())) return false
            if (TextUtils.isEmpty(pin3.text.toString())) return false
            return !TextUtils.isEmpty(pin4.text.toString())
        }
        /**
         * The caller receives a PIN only when save succeeds; tapping close dismisses the dialog
         * without calling the listener.
         */
        fun showSetPinDialog(activity: Activity, listner:PinEnteredListener) {
            // The switch listener below updates this value and the save handler reads it. Unless
            // the switch is toggled, "NO" is what gets reported.
            var enable_biometric = "NO"
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_enter_pin)
            // Clears the default dialog background so only the layout's own content is drawn, then
            // widens the window to full width.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val close = dialog.findViewById<ImageView>(R.id.close)
            val switch_biometric = dialog.findViewById<SwitchCompat>(R.id.switch_biometric)
            val pin1 = dialog.findViewById<EditText>(R.id.pin1)
            val pin2 = dialog.findViewById<EditText>(R.id.pin2)
            val pin3 = dialog.findViewById<EditText>(R.id.pin3)
            val pin4 = dialog.findViewById<EditText>(R.id.pin4)
            val save = dialog.findViewById<TextView>(R.id.save)

            close.setOnClickListener { dialog.dismiss() }
            save.setOnClickListener {
                if (isPinFilled(pin1, pin2, pin3, pin4)) {
                    // Joins the fields in order, so 1, 2, 3, 4 gives "1234". The verify dialog
                    // below builds its string the same way before comparing.
                    val enteredPin = "${pin1.text}${pin2.text}${pin3.text}${pin4.text}"
                    listner.onPinEntered(enteredPin, enable_biometric)
                    dialog.dismiss()
                } else {
                    Toast.makeText(activity, "Please enter pin", Toast.LENGTH_SHORT).show()
                }
            }

            switch_biometric.setOnCheckedChangeListener { buttonView, isChecked ->
                enable_biometric = if (isChecked) "YES" else "NO"
            }
            // Each watcher is given the field after it. pin4 gets null because PinTextWatcher has
            // no pin4 branch.
            pin1.addTextChangedListener(PinTextWatcher(pin1, pin2))
            pin2.addTextChangedListener(PinTextWatcher(pin2, pin3))
            pin3.addTextChangedListener(PinTextWatcher(pin3, pin4))
            pin4.addTextChangedListener(PinTextWatcher(pin4, null))

            // Each key listener is given the field before it. pin1 gets null, matching the pin1 id
            // check in BackspaceKeyListener.
            pin1.setOnKeyListener(BackspaceKeyListener(pin1, null))
            pin2.setOnKeyListener(BackspaceKeyListener(pin2, pin1))
            pin3.setOnKeyListener(BackspaceKeyListener(pin3, pin2))
            pin4.setOnKeyListener(BackspaceKeyListener(pin4, pin3))

            dialog.show()
        }
        /**
         * Success can come from the typed PIN or, when biometric is "YES", from the prompt.
         */
        fun showVerifyPinDialog(activity: Activity, pin: String, biometric: String, listner:SuccessListener) {

            // With an empty stored PIN, success is reported at once and no dialog is created.
            if(TextUtils.isEmpty(pin)){
                listner.onSuccess()
                return
            }
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric Authentication")
                .setDescription("Authenticate using your fingerprint")
                .setNegativeButtonText("Cancel")
                .build()

            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_verify_pin)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // Only the exact string "YES" enables the prompt, matching the flag the set dialog
            // reports.
            if (biometric=="YES") {
                val biometricManager = BiometricManager.from(activity)
                val executor = ContextCompat.getMainExecutor(activity)
                // The cast throws ClassCastException unless the caller passes an AppCompatActivity
                // whenever biometric is "YES".
                val biometricPrompt = BiometricPrompt(activity as AppCompatActivity, executor, BiometricCallback(listner,dialog))
                // If no biometric can be used, the prompt is skipped and the typed PIN alone
                // decides.
                if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                    // The PIN dialog is still shown after this call. BiometricCallback overrides
                    // only success, so a cancelled or failed prompt leaves typed entry available.
                    biometricPrompt.authenticate(promptInfo)
                } }

            val close = dialog.findViewById<ImageView>(R.id.close)
            val pin1 = dialog.findViewById<EditText>(R.id.pin1)
            val pin2 = dialog.findViewById<EditText>(R.id.pin2)
            val pin3 = dialog.findViewById<EditText>(R.id.pin3)
            val pin4 = dialog.findViewById<EditText>(R.id.pin4)
            val verify = dialog.findViewById<TextView>(R.id.save)

            close.setOnClickListener { dialog.dismiss() }
            verify.setOnClickListener {
                if (isPinFilled(pin1, pin2, pin3, pin4)) {
                    val enteredPin = "${pin1.text}${pin2.text}${pin3.text}${pin4.text}"
                    // This is an exact string comparison, so the stored PIN must have the same
                    // four-field joined form, for example "1234".
                    if(pin==enteredPin){
                        listner.onSuccess()
                        dialog.dismiss()
                    }else{
                        Toast.makeText(activity, "Wrong PIN", Toast.LENGTH_SHORT).show()
                        // A wrong PIN and an incomplete one both call ActBase.notifyInvalidPin.
                        // The dialog stays open for another try.
                        ActBase.notifyInvalidPin(activity)}
                } else {
                    Toast.makeText(activity, "Please enter PIN", Toast.LENGTH_SHORT).show()
                    ActBase.notifyInvalidPin(activity)
                }
            }

            pin1.addTextChangedListener(PinTextWatcher(pin1, pin2))
            pin2.addTextChangedListener(PinTextWatcher(pin2, pin3))
            pin3.addTextChangedListener(PinTextWatcher(pin3, pin4))
            pin4.addTextChangedListener(PinTextWatcher(pin4, null))

            pin1.setOnKeyListener(BackspaceKeyListener(pin1, null))
            pin2.setOnKeyListener(BackspaceKeyListener(pin2, pin1))
            pin3.setOnKeyListener(BackspaceKeyListener(pin3, pin2))
            pin4.setOnKeyListener(BackspaceKeyListener(pin4, pin3))

            dialog.show()
        }
        /**
         * Routes a biometric match to the same listener and dismisses the PIN dialog, so the
         * caller sees one success path either way.
         */
        class BiometricCallback(private val listener:SuccessListener,private val dialog:Dialog) :
            BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                listener.onSuccess()
                dialog.dismiss()
            }
        }
    }

    // On backspace in an empty field (other than the first), clears the previous field and focuses it.
    class BackspaceKeyListener(private val currentView: EditText, private val previousView: EditText?) : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                // pin1 is excluded because its previousView is null. Only an empty field steps back. A
                // filled field returns false so the default delete removes its own character.
                if (currentView.id != R.id.pin1 && currentView.text.isEmpty()) {
                    // Clearing the field before focusing it means a single backspace both moves
                    // back and deletes that digit.
                    previousView!!.setText(null)
                    previousView.requestFocus()
                    return true
                }
            }
            return false
        }
    }
    // Moves focus to the next field once a digit has been entered.
    class PinTextWatcher(private val currentView: View, private val nextView: View?) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val text = s.toString()
            // pin4 has no branch, so its null nextView is never dereferenced and focus stays on it
            // after the last digit. Focus moves only when the length is exactly 1.
            when (currentView.id) {
                R.id.pin1 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.pin2 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.pin3 -> if (text.length == 1) nextView!!.requestFocus()
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
    /**
     * Receives the joined PIN and the "YES"/"NO" biometric flag from the set dialog.
     */
    interface PinEnteredListener {
        fun onPinEntered(pin: String, biometric: String)
    }
    /**
     * Called after a typed PIN matches, after biometric success, or at once when the stored PIN is
     * empty.
     */
    interface SuccessListener {
        fun onSuccess()
    }
}
