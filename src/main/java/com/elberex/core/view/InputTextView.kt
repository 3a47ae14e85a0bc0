/*
 * A compound text field that inflates a layout holding a TextInputLayout, an edit field and a
 * clear icon, and forwards most calls to those inner views. Every constructor calls init, which
 * inflates the layout, looks up the children and routes clear-icon clicks to the current clear
 * action. When XML attributes are given, init reads the extra icon mode plus the framework
 * inputType, hint and text, then applyIcon sets up the clear or password behaviour. The clear icon
 * and the text watcher share state: the watcher shows or hides the icon as text changes.
 */
package com.elberex.core.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.elberex.core.R
import com.google.android.material.textfield.TextInputLayout

class InputTextView : FrameLayout {

    constructor(context: Context) : super(context) {
        // With no attributes, the attribute block in init is skipped, so the mode stays INPUT,
        // applyIcon never runs and the clear icon keeps whatever visibility the layout gives it.
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        init(attrs)
    }

    internal lateinit var input: AppCompatEditText
    private lateinit var inputLayout: TextInputLayout
    private lateinit var clear: AppCompatImageView
    /**
     * Default clear action, replaced by clearListener(listener); only the latest action is kept.
     */
    private var clearListener: () -> Unit = { input.setText("") }
    private var additionalIconInputType = AdditionalIonInputType.INPUT

    private fun init(attrs: AttributeSet? = null) {
        val view = inflate(getContext(),
                           R.layout.view_input_text,
                           null)
        addView(view)
        input = view.findViewById(R.id.input)
        inputLayout = view.findViewById(R.id.input_layout)
        clear = view.findViewById(R.id.clear)
        clear.setOnClickListener {
            // The action is read at click time, so replacing it after init still takes effect.
            clearListener.invoke()
        }

        attrs?.let {
            val typedValue = context.obtainStyledAttributes(it,
                                                            R.styleable.InputTextView,
                                                            0,
                                                            0)
            // obtainStyledAttributes expects the attribute ids in ascending order
            val themeAttrs = intArrayOf(android.R.attr.inputType, android.R.attr.hint, android.R.attr.text)
            themeAttrs.sort()
            val themedAttrs = context.theme.obtainStyledAttributes(attrs,
                                                                   themeAttrs,
                                                                   0,
                                                                   0)

            try {
                additionalIconInputType =
                    AdditionalIonInputType.getByOrdinal(typedValue.getInteger(R.styleable.InputTextView_additionalIconInputType,
                                                                              AdditionalIonInputType.INPUT.ordinal))

                // Positions come from the sorted array, so indexOf matches the order the
                // TypedArray holds its values in. When inputType is absent, the field keeps its own.
                input.inputType = themedAttrs.getInt(themeAttrs.indexOf(android.R.attr.inputType), input.inputType)
                // If hint or text is absent, getText yields null, and that null is passed on as
                // is.
                inputLayout.hint = themedAttrs.getText(themeAttrs.indexOf(android.R.attr.hint))
                input.setText(themedAttrs.getText(themeAttrs.indexOf(android.R.attr.text)))

                // Runs after the initial text is set, so a CLEARABLE_INPUT field shows its icon
                // even when that text is empty, until the first edit.
                applyIcon()
            } finally {
                // Recycling in finally returns both arrays to the pool even if reading an
                // attribute throws.
                typedValue.recycle()
                themedAttrs.recycle()
            }
        }
    }

    /**
     * Returns the field's live Editable, not a copy, so edits to it change the field.
     */
    fun getText() = input.text

    fun setText(text: String) = input.setText(text)

    fun setHintText(hintText: String) {
        inputLayout.hint = hintText
    }

    fun setClearButtonVisibility(visibility: Int) {
        clear.visibility = visibility
    }

    fun setTransformationMethod(method: TransformationMethod) {
        input.transformationMethod = method
    }

    enum class AdditionalIonInputType {
        INPUT, CLEARABLE_INPUT, PASSWORD;

        companion object {
            /**
             * Maps a stored ordinal back to a mode. For example, 1 gives CLEARABLE_INPUT, 2 gives
             * PASSWORD, and any other value, such as 5, falls back to INPUT.
             */
            fun getByOrdinal(ordinal: Int) = when (ordinal) {
                CLEARABLE_INPUT.ordinal -> CLEARABLE_INPUT
                PASSWORD.ordinal -> PASSWORD
                else -> INPUT
            }
        }
    }

    private fun applyIcon() {
        // Resetting visibility and removing the watcher first means repeated calls cannot leave
        // two watchers registered.
        clear.visibility = View.GONE
        input.removeTextChangedListener(clearTextWatcher)
        when (additionalIconInputType) {
            AdditionalIonInputType.CLEARABLE_INPUT -> {
                clear.visibility = View.VISIBLE
                input.addTextChangedListener(clearTextWatcher)
            }
            AdditionalIonInputType.PASSWORD -> {
                // Only sets the toggle's drawable and tint. Turning the toggle on is left to
                // setPasswordToggleEnabled or the layout.
                inputLayout.setPasswordVisibilityToggleDrawable(ContextCompat.getDrawable(
                    context,
                    R.drawable.eye_icon))
                inputLayout.setPasswordVisibilityToggleTintList(
                    ContextCompat.getColorStateList(context,
                                                    R.color.sl_eye_color))
            }
            else -> {
            }
        }
    }

    /**
     * Declared after init in the source, but Kotlin runs property initializers before the
     * constructor body, so the watcher already exists when applyIcon uses it.
     */
    private val clearTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Hides the icon once the text becomes empty and shows it for any non-empty text. For
            // example, deleting the last character gives length 0, so the icon is GONE.
            clear.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun clearListener(listener: () -> Unit) {
        clearListener = listener
    }

    /**
     * Adds the watcher alongside clearTextWatcher rather than replacing it.
     */
    fun addTextChangedListener(watcher: TextWatcher) = input.addTextChangedListener(watcher)

    fun setPasswordToggleEnabled(enable: Boolean) {
        inputLayout.isPasswordVisibilityToggleEnabled = enable
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener) {
        input.setOnEditorActionListener(listener)
    }


}
