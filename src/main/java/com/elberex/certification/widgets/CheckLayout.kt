/*
 * Builds the bar in code: a vertical LinearLayout with a verdict text above a horizontal row of
 * three equal-width buttons. The presenter's view shows, hides or enables the buttons and sets
 * status. Setting status hides the verdict text for None, and for every other value sets its text
 * and colour.
 */
package com.elberex.certification.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.elberex.certification.R

/**
 * The bar under a test question: the checked answer's [status] above three buttons, back
 * ([prevButton]), finish ([finishButton]) and on ([nextButton]).
 */
class CheckLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** The checked answer's verdict; None shows none. */
    enum class Status { None, Correct, Wrong, NoAnswer }

    /**
     * The bottom padding keeps the verdict text apart from the buttons below it.
     */
    private val statusView = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.certification_padding))
    }
    val prevButton = ActionButton(context)
    val finishButton = ActionButton(context)
    val nextButton = ActionButton(context)

    /**
     * The property's own JVM setter would be named setStatus and clash with the setStatus function
     * below, so it is renamed.
     */
    @set:JvmName("assignStatus")
    var status: Status = Status.None
        set(value) {
            field = value
            // GONE rather than INVISIBLE, so the bar loses the verdict text's height when there is
            // no verdict.
            statusView.visibility = if (value == Status.None) View.GONE else View.VISIBLE
            when (value) {
                Status.Correct -> {
                    statusView.setText(R.string.common_interrups_result_correct_button)
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.certification_correct))
                }
                Status.Wrong -> {
                    statusView.setText(R.string.common_inter_result_not_correct_button)
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.certification_wrong))
                }
                Status.NoAnswer -> {
                    statusView.setText(R.string.common_no_answ_result_hint_text)
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.certification_text_secondary))
                }
                Status.None -> statusView.text = null
            }
        }

    fun setStatus(status: Status) {
        this.status = status
    }

    /**
     * The declaration's initial value does not run the setter, so status is assigned again at the
     * end to hide the empty verdict text.
     */
    init {
        orientation = VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.certification_padding)
        setPadding(padding, padding, padding, padding)
        addView(statusView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val buttons = LinearLayout(context).apply { orientation = HORIZONTAL }
        listOf(prevButton, finishButton, nextButton).forEach {
            it.style(R.style.Button)
            // Width 0 with weight 1 splits the row equally; a button that is GONE gives its share
            // to the others.
            buttons.addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginEnd = padding / 2 })
        }
        addView(buttons, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        status = Status.None
    }

    /** A button of the bar. */
    class ActionButton(context: Context) : AppCompatButton(context) {

        fun onClick(action: () -> Unit) = setOnClickListener { action() }

        /**
         * Enabled and fully opaque; inactive below disables the button and draws it at half
         * opacity.
         */
        fun active() {
            isEnabled = true
            alpha = 1f
        }

        fun inactive() {
            isEnabled = false
            alpha = 0.5f
        }

        fun show() {
            visibility = View.VISIBLE
        }

        fun hide() {
            visibility = View.GONE
        }

        fun text(text: String?) = setText(text)

        /** Takes the background and text colour of the style [res]. */
        fun style(@StyleRes res: Int) {
            // obtainStyledAttributes wants the attributes in ascending order of their ids
            val values = context.obtainStyledAttributes(res, intArrayOf(android.R.attr.textColor, android.R.attr.background))
            // Indexes follow the attribute array: 0 is the text colour and 1 is the background. An
            // attribute the style lacks leaves the current value unchanged.
            values.getColorStateList(0)?.let { setTextColor(it) }
            values.getDrawable(1)?.let { background = it }
            values.recycle()
        }
    }
}
