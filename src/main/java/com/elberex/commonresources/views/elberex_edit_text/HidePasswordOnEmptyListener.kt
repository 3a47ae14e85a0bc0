/*
 * Watches the text of an ElberexEditText and puts the password mask back once the text is emptied
 * while it is shown. hidePassword can also be called directly to mask it at any time.
 */
package com.elberex.commonresources.views.elberex_edit_text

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import com.elberex.commonresources.R

/**
 * Hides the password of [field] again once it was shown (see passwordToggle) and the field is
 * emptied, or when asked ([hidePassword]).
 */
class HidePasswordOnEmptyListener(private val field: ElberexEditText) : TextWatcher {

    /**
     * The listener registers itself on creation, so constructing it is all a screen needs to do.
     */
    init {
        field.addTextChangedListener(this)
    }

    fun hidePassword() {
        field.setTransformationMethod(PasswordTransformationMethod.getInstance())
    }

    override fun afterTextChanged(s: Editable) {
        // The inner input field is looked up on each change. A HideReturnsTransformationMethod on
        // it means the password is currently shown as plain text.
        val shown = field.findViewById<EditText>(R.id.elberex_edit_input).transformationMethod is HideReturnsTransformationMethod
        // An empty field that is still masked, or a field that is not empty, is left unchanged.
        if (s.isEmpty() && shown) hidePassword()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
