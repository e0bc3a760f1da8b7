/*
 * Copies the label of the newly checked radio button into a shared holder, so the code that owns
 * the holder can read the choice afterwards.
 */
package com.zalmelia.ai.screen

import android.widget.RadioButton
import android.widget.RadioGroup
import kotlin.jvm.internal.Ref

class RadioCheckListener(private val holder: Ref.ObjectRef<String>) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val rb = group.findViewById<RadioButton>(checkedId)
        if (rb.isChecked) {
            holder.element = rb.text as String
        }
    }
}
