/*
 * Adds the theme's list spacing below the last line that a paragraph span covers.
 */
package com.elberex.core.utils.markdown.spans

import android.graphics.Paint
import android.text.Spanned
import android.text.style.LineHeightSpan

/** A paragraph: its last line gets the theme's list spacing below it, so blocks stand apart evenly. */
class ElberexTextSpan(private val theme: ElberexMarkwonTheme) : LineHeightSpan {
    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt,
    ) {
        val spanEnd = (text as Spanned).getSpanEnd(this)
        if (spanEnd == end || spanEnd == end - 1) {
            // Growing descent and bottom together pushes the next line down by blockListSpace
            // pixels.
            fm.descent += theme.blockListSpace
            fm.bottom += theme.blockListSpace
        }
    }
}
