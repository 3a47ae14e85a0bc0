/*
 * Builds a single text-field control by inflating a layout that holds an EditText inside a
 * TextInputLayout, a right-side action icon in a clickable container, and a separate error
 * TextView. Every constructor runs init, which stores the child views, copies standard android XML
 * attributes onto them, saves the EditText's base padding, then sets the icon padding and hides
 * the error text. Most public methods forward to one child; inputPadding is the shared base that
 * invalidateActions reapplies whenever the icon drawable changes. The TextInputLayout error state
 * serves only as a visual flag through setActivated, while message text goes through the separate
 * error view.
 */
package com.elberex.commonresources.views.elberex_edit_text

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat

import com.elberex.commonresources.R
import com.elberex.commonresources.dp
import com.google.android.material.textfield.TextInputLayout

import kotlin.math.min

class ElberexEditText : FrameLayout {

    private var input: EditText? = null
    private var inputLayout: TextInputLayout? = null
    private var actionRight: AppCompatImageView? = null
    private var actionRightLayout: View? = null
    private var error: TextView? = null

    /**
     * Holds the EditText padding from before any icon space is added, so invalidateActions can add
     * or remove the extra right padding without it piling up.
     */
    private val inputPadding = Rect()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
            context,
            attrs,
            defStyleAttr,
            defStyleRes
    ) {
        init(attrs)
    }

    @Suppress("DEPRECATION")
    private fun init(attrs: AttributeSet? = null) {
        // The inflated layout must contain all five ids; each lookup result is stored in the
        // matching field.
        inflate(context, R.layout.view_elberex_edit_text, this).apply {
            findViewById<EditText>(R.id.elberex_edit_input).also { editText ->
                findViewById<TextInputLayout>(R.id.elberex_edit_input_layout).also { editLayout ->
                    findViewById<AppCompatImageView>(R.id.elberex_edit_action).also { appCompatImageView ->
                        findViewById<View>(R.id.elberex_edit_action_container).also { actionContainer ->
                            findViewById<TextView>(R.id.elberex_edit_error).also { errorText ->
                                input = editText
                                inputLayout = editLayout
                                actionRight = appCompatImageView
                                actionRightLayout = actionContainer
                                error = errorText
                            }
                        }
                    }
                }
            }
        }

        if (attrs != null) {

            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ElberexEditText, 0, 0)

            // obtainStyledAttributes expects the attribute ids in ascending order, so the array is
            // sorted and each value is then found by indexOf on the sorted array.
            val androidAttrs = intArrayOf(
                    android.R.attr.imeOptions,
                    android.R.attr.inputType,
                    android.R.attr.maxLines,
                    android.R.attr.hint,
                    android.R.attr.text,
                    android.R.attr.drawableRight,
                    android.R.attr.drawableEnd,
                    android.R.attr.maxLength
            )
            androidAttrs.sort()

            val theme = context.theme.obtainStyledAttributes(attrs, androidAttrs, 0, 0)

            try {

                // Each fallback is the EditText's current value from the layout, so an attribute
                // missing from XML leaves that property as it was.
                input?.imeOptions = theme.getInt(
                        androidAttrs.indexOf(android.R.attr.imeOptions),
                        input?.imeOptions ?: EditorInfo.IME_NULL
                )
                input?.inputType = theme.getInt(
                        androidAttrs.indexOf(android.R.attr.inputType),
                        input?.inputType ?: InputType.TYPE_CLASS_TEXT
                )
                input?.maxLines = theme.getInt(
                        androidAttrs.indexOf(android.R.attr.maxLines),
                        input?.maxLines ?: Int.MAX_VALUE
                )
                // getString returns null when no hint is given, which sets the TextInputLayout
                // hint to null.
                inputLayout?.hint = theme.getString(androidAttrs.indexOf(android.R.attr.hint))

                val maxLength = theme.getInt(androidAttrs.indexOf(android.R.attr.maxLength), input?.maxEms ?: Int.MAX_VALUE)
                // A LengthFilter is added only for positive values, and it is appended to the
                // existing filters rather than replacing them.
                if (maxLength > 0) {
                    input?.filters = (input?.filters ?: arrayOf()) + InputFilter.LengthFilter(maxLength)
                }
                input?.setText((theme.getString(androidAttrs.indexOf(android.R.attr.text))))

                // drawableEnd wins over drawableRight; with neither set the icon gets a null
                // drawable.
                actionRight?.setImageDrawable(
                        theme.getDrawable(androidAttrs.indexOf(android.R.attr.drawableEnd))
                                ?: theme.getDrawable(androidAttrs.indexOf(
                                        android.R.attr.drawableRight
                                ))
                )

                // The tint comes from the custom drawableRightTint attribute; when it is absent
                // the ColorStateList is null.
                ImageViewCompat.setImageTintList(
                        actionRight ?: return,
                        typedArray.getColorStateList(R.styleable.ElberexEditText_drawableRightTint)
                )

            } finally {
                // Both arrays are recycled in finally so they are released even if reading an
                // attribute throws.
                typedArray.recycle()
                theme.recycle()
            }
        }

        // Captured before invalidateActions runs, so the saved base never includes the icon's
        // extra right padding.
        inputPadding.apply {
            set(
                    input?.paddingLeft ?: 0,
                    input?.paddingTop ?: 0,
                    input?.paddingRight ?: 0,
                    input?.paddingBottom ?: 0
            )
        }

        invalidateActions()
        hideError()
    }

    /**
     * Click and focus listeners go to the inner EditText, so taps on the text area reach them
     * rather than this container.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        input?.setOnClickListener(l)
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        input?.onFocusChangeListener = l
    }

    fun setImeOptions(imeOptions: Int) {
        input?.imeOptions = imeOptions
    }

    fun getImeOptions() = input?.imeOptions

    fun setInputType(inputType: Int) {
        // Changing the input type can move the cursor, so the old selection end is restored,
        // clamped to the text length. For example, a cursor at 3 in "abcde" stays at 3 after
        // switching to a password type.
        input?.apply {
            val selectionEnd = selectionEnd
            setInputType(inputType)
            setSelection(min(length(), selectionEnd))
        }
    }

    fun setMaxLines(maxLines: Int) {
        input?.maxLines = maxLines
    }

    fun setDrawableRightTint(colorStateList: ColorStateList?) {
        actionRight?.let {
            ImageViewCompat.setImageTintList(it, colorStateList)
        }
    }

    fun getInputType() = input?.inputType ?: 0

    /**
     * Padding is recomputed so text does not run under a new icon, and the reserved space is
     * dropped when the drawable is set to null.
     */
    fun setDrawableRight(drawable: Drawable?) {
        actionRight?.setImageDrawable(drawable)
        invalidateActions()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Only the icon container is dimmed here; the input layout's alpha changes only through
        // setVisibleEnabled or setAlphaInputLayout.
        inputLayout?.isEnabled = enabled
        actionRightLayout?.isEnabled = enabled
        actionRightLayout?.alpha = if (enabled) 1F else .5F
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Toggling enabled off and back to this view's state after attach makes the inner
        // EditText refresh its enabled state.
        input?.apply {
            isEnabled = false
            isEnabled = this@ElberexEditText.isEnabled
        }
    }

    fun setVisibleEnabled(enabled: Boolean) {
        // Goes through setEnabled and also dims the input layout to half alpha when disabled.
        isEnabled = enabled
        inputLayout?.alpha = if (enabled) 1F else .5F
    }

    fun setAlphaInputLayout(alpha: Float) {
        inputLayout?.alpha = alpha
    }

    fun setActionRight(listener: OnClickListener?) {
        when {
            // The wrapper passes this compound view, not the tapped container, to the listener as
            // the click source.
            listener != null -> {
                actionRightLayout?.setOnClickListener {
                    listener.onClick(this)
                }
            }
            else -> actionRightLayout?.setOnClickListener(null)
        }
    }

    fun getText() = input?.text

    fun setText(text: String?) {
        input?.setText(text)
    }

    fun setSelection(index: Int) {
        input?.setSelection(index)
    }

    fun setHint(text: String?) {
        inputLayout?.hint = text
    }

    fun setTransformationMethod(transformation: TransformationMethod) {
        input?.transformationMethod = transformation
    }

    fun addTextChangedListener(textWatcher: TextWatcher) {
        input?.addTextChangedListener(textWatcher)
        // invalidateInput sets the text to itself, which runs the attached watchers, so a newly
        // added watcher sees the current text at once.
        invalidateInput()
    }

    fun removeTextChangedListener(textWatcher: TextWatcher) {
        input?.removeTextChangedListener(textWatcher)
        // Reassigning the text after removal runs the remaining watchers against the current text.
        invalidateInput()
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener) {
        input?.setOnEditorActionListener(listener)
    }

    fun hideActionRight() {
        actionRightLayout?.visibility = View.GONE
    }

    fun showActionRight() {
        actionRightLayout?.visibility = View.VISIBLE
    }

    /**
     * Only changes the message; showError and hideError control its visibility, separate from
     * setActivated.
     */
    fun setError(text: String?) {
        error?.text = text
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        // A single space puts the TextInputLayout into its error styling, and its own error label
        // is hidden below, so only the visual state shows while messages stay in the separate
        // error view.
        if (isActivated)
            inputLayout?.error = " "
        else
            inputLayout?.error = null
        inputLayout
                ?.findViewById<TextView>(R.id.textinput_error)
                ?.visibility = GONE
    }

    fun showError() {
        error?.visibility = VISIBLE
    }

    fun hideError() {
        error?.visibility = GONE
    }

    private fun invalidateInput() {
        input?.text = input?.text
    }

    private fun invalidateActions() {
        when {
            // With an icon drawable present, dp(28F) is added to the saved right padding. For
            // example, a saved right padding of 16 becomes 16 + dp(28F); with no drawable it goes
            // back to 16.
            actionRight?.drawable != null -> {
                input?.setPadding(
                        inputPadding.left,
                        inputPadding.top,
                        inputPadding.right + dp(28F),
                        inputPadding.bottom
                )
            }
            else -> {
                input?.setPadding(
                        inputPadding.left,
                        inputPadding.top,
                        inputPadding.right,
                        inputPadding.bottom
                )
            }
        }
    }

    /**
     *
     * Устанавливает возможность только для чтения в элемент ввода
     */
    fun readOnly() {
        // Setting keyListener to null stops editing, and END ellipsizing cuts long text with an
        // ellipsis instead of letting it scroll.
        input?.apply {
            isFocusableInTouchMode = false
            isFocusable = false
            isClickable = false
            keyListener = null
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     *
     * Устанавливает возможность записи в элемент ввода
     */
    fun writeOnly() {
        // Assigning inputType to itself sets the key listener again from the current type, which
        // undoes the null keyListener set by readOnly.
        input?.apply {
            isFocusableInTouchMode = true
            isFocusable = true
            isClickable = true
            inputType = inputType
            ellipsize = null
        }
    }

    fun setMaxLength(maxLength: Int) {
        // Each call appends another LengthFilter and keeps the earlier ones, so the smallest limit
        // set so far is the one that applies.
        input?.filters = (input?.filters ?: arrayOf()) + InputFilter.LengthFilter(maxLength)
    }
}
