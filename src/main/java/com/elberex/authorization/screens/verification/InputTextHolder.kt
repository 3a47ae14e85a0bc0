/*
 * Binds one text-input row of a component-driven list. refreshState sets the keyboard type, text,
 * hint, error state and trailing decoration of an ElberexEditText from the ComponentData entries.
 * The listeners set up in init report user activity back through OnComponentClickListener. Each
 * listener reads the actualData held by ComponentHolder and does nothing while it is null. Typing
 * writes the new text into that data's UserInputComponent before sending "update".
 */
package com.elberex.authorization.screens.verification

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View

import com.elberex.authorization.R
import com.elberex.commonresources.clearable
import com.elberex.commonresources.dropDown
import com.elberex.commonresources.passwordToggle
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.commonresources.views.elberex_edit_text.HidePasswordOnEmptyListener
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.InputTypeComponent
import com.elberex.core.data.IsErrorComponent
import com.elberex.core.data.IsHidedComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class InputTextHolder(view: View, clickListener: OnComponentClickListener) : ComponentHolder(view) {

    private val inputField = view.findViewById<ElberexEditText>(R.id.input_field)
    private val hidePasswordOnEmptyListener = HidePasswordOnEmptyListener(inputField)

    init {
        inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Data without a UserInputComponent is still sent as "update"; only the stored
                // input stays unchanged.
                val actualData = actualData ?: return
                clickListener.onComponentClick(
                    componentData = actualData.apply {
                        (data[UserInputComponent::class.java] as? UserInputComponent)?.input =
                            s.toString()
                    }, action = "update"
                )
            }
        }
        )
        inputField.setOnClickListener {
            val actualData = actualData ?: return@setOnClickListener
            clickListener.onComponentClick(actualData, "click")
        }

        // refreshState makes itemView focusable for "dropdown" and unfocusable for "clearable" and
        // "password", which decides whether this focus callback can fire for those rows.
        itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val actualData = actualData ?: return@setOnFocusChangeListener
                clickListener.onComponentClick(actualData, "focus")
            }
        }


    }

    override fun refreshState(actualData: ComponentData) {
        inputField.isFocusable = true
        // The category takes precedence. For example, category "phone" gives a numeric keyboard
        // even when the type string is "password". InputTypeComponent and then TypeStringComponent
        // are checked only when no category matches.
        when (actualData[CategoryComponent::class.java]?.category) {
            "email" -> {
                inputField.setInputType(InputType.TYPE_CLASS_TEXT)
            }
            "code", "phone" -> {
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER)
            }
            else -> {
                when (actualData[InputTypeComponent::class.java]?.type) {
                    "form" -> {
                        inputField.setInputType(
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                    }
                    else -> if (actualData[TypeStringComponent::class.java]?.type == "password") {
                        inputField.setInputType(
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                    } else {
                        // This branch sets the field's own multi-line text type and these flags
                        // in full, replacing any inputType left by an earlier refresh of a
                        // recycled holder.
                        inputField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT)
                    }
                }
            }
        }

        // Replacing the text fires the text watcher from init, which, if actualData is set,
        // reports an "update" carrying this same input.
        inputField.setText(actualData[UserInputComponent::class.java]?.input)
        inputField.setHint(actualData[DescriptionComponent::class.java]?.description)
        // This is set both ways on every refresh, so a recycled holder drops the activated state
        // once IsErrorComponent is gone.
        inputField.isActivated = actualData.contains(IsErrorComponent)
        // An InfoComponent message is shown as the field's error. Without one the error is hidden,
        // so a message from an earlier refresh does not remain.
        actualData[InfoComponent::class.java]?.info?.let {
            inputField.setError(it)
            inputField.showError()
        } ?: inputField.hideError()
        inputField.isLongClickable = true
        inputField.writeOnly()
        // Only these three type strings change the field's decoration and itemView focusability.
        // Any other value leaves both as the last refresh set them.
        when (actualData[TypeStringComponent::class.java]?.type) {
            "clearable" -> {
                inputField.clearable()
                itemView.isFocusable = false
                itemView.isFocusableInTouchMode = false
            }
            "password" -> {
                inputField.passwordToggle()
                itemView.isFocusable = false
                itemView.isFocusableInTouchMode = false
            }
            "dropdown" -> {
                inputField.dropDown()
                itemView.isFocusable = true
                itemView.isFocusableInTouchMode = true

            }
        }
        // IsHidedComponent acts as a one-shot request. After the password is hidden the marker is
        // removed from the data, so later refreshes of the same data do not hide it again.
        if (actualData.contains(IsHidedComponent)) {
            hidePasswordOnEmptyListener.hidePassword()
            actualData -= IsHidedComponent
        }

    }
}
