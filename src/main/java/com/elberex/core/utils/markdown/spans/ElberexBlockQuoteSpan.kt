/*
 * Applies the quote text size for both measuring and drawing, and paints the theme's drawable as a
 * bar in the leading margin.
 */
package com.elberex.core.utils.markdown.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.TextPaint
import android.text.style.LeadingMarginSpan
import android.text.style.MetricAffectingSpan

/** A block quote: indented by the theme's margin, with its drawable as the bar along the quote. */
class ElberexBlockQuoteSpan(private val theme: ElberexMarkwonTheme) : MetricAffectingSpan(), LeadingMarginSpan {

    /**
     * Every line of the quote gets the same margin, whether or not it is the first.
     */
    override fun getLeadingMargin(first: Boolean): Int = theme.blockQuoteMargin

    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout,
    ) {
        // Without a drawable the margin stays empty.
        val bar = theme.blockQuoteDrawable ?: return
        // A drawable with no intrinsic width gets a quarter of the margin: a 40 px margin gives a
        // 10 px bar.
        val width = bar.intrinsicWidth.takeIf { it > 0 } ?: (theme.blockQuoteMargin / 4)
        // For left-to-right text (dir 1) x is the left edge; for right-to-left text x is the right
        // edge, so the bar goes to its left: at x 1080 it spans 1070 to 1080.
        val left = if (dir > 0) x else x - width
        bar.setBounds(left, top, left + width, bottom)
        bar.draw(c)
    }

    /**
     * Both hooks apply the size, so line measuring and drawing agree.
     */
    override fun updateMeasureState(paint: TextPaint) = theme.applyBlockQuoteStyle(paint)

    override fun updateDrawState(paint: TextPaint) = theme.applyBlockQuoteStyle(paint)
}
