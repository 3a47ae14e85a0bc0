/*
 * Sets up the end icon and its action on an ElberexEditText for three common field kinds.
 */
package com.elberex.commonresources

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.core.content.ContextCompat
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.R

/** A cross at the end of the field empties it. */
fun ElberexEditText.clearable() {
    setDrawableRight(ContextCompat.getDrawable(context, R.drawable.ic_close))
    setActionRight { setText("") }
}

/** The field hides what is typed; the eye at its end shows or hides it again. */
fun ElberexEditText.passwordToggle() {
    // The flag is captured in the click lambda, one per field, and starts true to match the
    // password transformation set below.
    var hidden = true
    setTransformationMethod(PasswordTransformationMethod.getInstance())
    setDrawableRight(ContextCompat.getDrawable(context, R.drawable.eye_icon))
    setActionRight {
        hidden = !hidden
        setTransformationMethod(
            if (hidden) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
        )
    }
}

/** The field is not typed into: a click on it opens a choice (see the caller's click listener). */
fun ElberexEditText.dropDown() {
    readOnly()
    setDrawableRight(ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_down))
    // The arrow performs the field's own click, so it opens the same choice as a tap on the field.
    setActionRight { performClick() }
}
