/*
 * A FrameLayout holding one centred TextView that fills its width. setText writes to that child,
 * and showButton makes the child visible and the whole frame enabled.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** A round-cornered action button of the bottom sheets: its text, shown and enabled by [showButton]. */
class ElberexCircleProgressButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val text = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        // Made clickable so that the frame itself takes the taps.
        isClickable = true
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setText(value: CharSequence) {
        text.text = value
    }

    /** Shows the button ready to tap. */
    fun showButton() {
        text.visibility = VISIBLE
        isEnabled = true
    }
}
