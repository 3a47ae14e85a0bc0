/*
 * Vertical container that shows a text child clipped to a set number of lines and lets an
 * expand-button child switch between that clipped form and the full text. setText marks the view
 * for relayout. The next onMeasure measures the text without a limit and decides whether the
 * button is needed. It then records the collapsed container height and the full text height, and
 * reapplies the current state. setExpanded and button clicks reuse those recorded heights through
 * updateHeight, so they only size correctly after such a measure pass.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.elberex.commonresources.R

class ExpandableTextView : LinearLayout, View.OnClickListener {

    /**
     * Container height minus text view height, read after layout; updateHeight subtracts it to
     * turn a container height into a text height. It stays 0 until the posted measurement runs.
     */
    private var marginBetweenTxtAndBottom: Int = 0
    /**
     * Measured container height with the text clipped to maxCollapsedLines and the button shown.
     */
    private var collapsedHeight: Int = 0
    /**
     * Full height of the unclipped text including compound padding, from getRealTextViewHeight.
     */
    private var textHeightWithMaxLines: Int = 0
    /**
     * Line limit while collapsed; 2 unless the maxLines attribute gives another value.
     */
    private var maxCollapsedLines: Int = 2

    private var isCollapsed: Boolean = true

    /**
     * Set by setText so the next visible onMeasure recomputes all heights; while it is set,
     * setExpanded only records the state.
     */
    private var isRelayout: Boolean = false

    private var textView: TextView? = null
    private var expandButton: View? = null
    private var expandStateChangeListener: OnExpandListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defaultStyle: Int) : this(context, attributeSet, defaultStyle, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Only vertical stacking is allowed; init also goes through this override when it forces
     * VERTICAL.
     */
    override fun setOrientation(orientation: Int) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.")
        }
        super.setOrientation(orientation)
    }

    /**
     * Clicks are ignored while the button is not visible, which is how onMeasure leaves it when
     * the whole text fits. The flag is flipped here and set again to the same value by
     * setExpanded, then the listener gets the text view and the new expanded state.
     */
    override fun onClick(view: View) {
        expandButton?.run {
            if (visibility != View.VISIBLE) return

            isCollapsed = !isCollapsed
            setExpanded(!isCollapsed)
            textView?.let { expandStateChangeListener?.onExpand(it, !isCollapsed) }
        }
    }

    /**
     * onMeasure returns at once if either child id is missing from the inflated layout.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val textView = findViewById<TextView>(R.id.expand_text)
        this.textView = textView
        this.expandButton = findViewById(R.id.expand_button)
        expandButton?.setOnClickListener(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val textView = textView ?: return
        val expandButton = expandButton ?: return
        // The flag is cleared immediately so later measures, such as those from updateHeight's
        // requestLayout, take the plain path at the end.
        if (isRelayout && visibility != View.GONE) {
            isRelayout = false
            // First pass: button hidden and no line limit, to learn the true line count.
            expandButton.visibility = View.GONE
            textView.setMaxLines(Integer.MAX_VALUE)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // The whole text fits into the collapsed line count, so no expand button is shown
            if (textView.lineCount <= maxCollapsedLines) {
                // With maxCollapsedLines 2, a two-line text ends here with the button hidden and
                // no line limit, while a three-line text goes on.
                return
            }

            // Read while the text is still unlimited, so it covers every line; the layout exists
            // because the text view was just measured.
            textHeightWithMaxLines = getRealTextViewHeight(textView)
            textView.setMaxLines(maxCollapsedLines)
            expandButton.visibility = View.VISIBLE
            // Second pass with the clipped text and the visible button gives the collapsed
            // container height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            collapsedHeight = measuredHeight
            // The margin is known only after the text view has been laid out
            textView.post { marginBetweenTxtAndBottom = height - textView.height }

            // Third pass applies the state the user left, so an expanded view stays expanded after
            // new text.
            if (isCollapsed) {
                textView.setMaxLines(maxCollapsedLines)
            } else {
                textView.setMaxLines(Integer.MAX_VALUE)
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setOnExpandListener(listener: OnExpandListener?) {
        this.expandStateChangeListener = listener
    }

    fun setExpanded(expanded: Boolean) {
        isCollapsed = !expanded
        val isStartCollapsed = isCollapsed

        // During a pending relayout the recorded heights are stale, so only the flag is kept and
        // onMeasure applies it.
        if (isRelayout) return
        // Expanded height is the container height with the text view's height swapped for the full
        // text height. Example: a 200 px container holding a 120 px text view with 300 px of full
        // text gives 380, and updateHeight caps the text at 380 minus the 80 px margin, i.e. 300.
        textView?.run {
            if (isStartCollapsed) updateHeight(collapsedHeight, maxCollapsedLines)
            else updateHeight(this@ExpandableTextView.height + textHeightWithMaxLines - this.height, Integer.MAX_VALUE)
        }
    }

    fun isExpanded(): Boolean = !isCollapsed

    /**
     * The view is marked for relayout before the text changes. A null or empty text hides the
     * whole view; otherwise it becomes visible and the next measure recomputes the heights.
     */
    fun setText(charSequence: CharSequence?) {
        isRelayout = true
        textView?.text = charSequence
        visibility = if (TextUtils.isEmpty(charSequence)) View.GONE else View.VISIBLE
    }

    fun getText(): CharSequence? = textView?.text

    /** The text ([getText], [setText]) in property form. */
    var text: CharSequence?
        @JvmName("textValue") get() = getText()
        /**
         * JvmName renames these accessors so they do not clash on the JVM with the getText/setText
         * and similar functions.
         */
        @JvmName("assignText") set(value) = setText(value)

    /** Whether the whole text shows ([isExpanded], [setExpanded]) in property form. */
    var isExpanded: Boolean
        @JvmName("expandedValue") get() = isExpanded()
        @JvmName("assignExpanded") set(value) = setExpanded(value)

    /** The listener of [setOnExpandListener] in property form. */
    var onExpandListener: OnExpandListener?
        @JvmName("expandListener") get() = expandStateChangeListener
        @JvmName("assignExpandListener") set(value) = setOnExpandListener(value)

    private fun init(attributeSet: AttributeSet?, defStyleAttrs: Int, defStyleRes: Int) {
        // obtainStyledAttributes needs a sorted attribute array, and the value is then looked up
        // by its index in that array; the current limit is the fallback when the attribute is
        // absent.
        val attributes = intArrayOf(android.R.attr.maxLines)
        attributes.sort()
        val typedArray = context.obtainStyledAttributes(attributeSet, attributes, defStyleAttrs, defStyleRes)

        maxCollapsedLines = typedArray.getInt(attributes.indexOf(android.R.attr.maxLines), maxCollapsedLines)
        typedArray.recycle()

        orientation = VERTICAL
        // Starts hidden until setText supplies non-empty text.
        visibility = GONE
    }

    /**
     * Caps the text view's height at the given container height less the margin, sets its line
     * limit and requests a new layout to apply both.
     */
    private fun updateHeight(height: Int, maxLines: Int) {
        val textView = textView ?: return
        textView.maxHeight = height - marginBetweenTxtAndBottom
        textView.maxLines = maxLines
        requestLayout()
    }

    private fun getRealTextViewHeight(textView: TextView): Int {
        // The top of the line after the last one equals the total height of all lines; this needs
        // a text view that already has a layout.
        val textHeight = textView.layout.getLineTop(textView.lineCount)
        val padding = textView.compoundPaddingTop + textView.compoundPaddingBottom
        return textHeight + padding
    }

    /**
     * Called after each click toggle with the text view and whether it is now expanded.
     */
    fun interface OnExpandListener {
        fun onExpand(textView: TextView, isExpanded: Boolean)
    }
}
