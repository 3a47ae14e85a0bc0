/*
 * Sets heading size and boldness from the theme in both the measuring and the drawing hooks, so
 * the line height matches the drawn text.
 */
package com.elberex.core.utils.markdown.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** A heading of [level] 1..6, sized and bolded by the theme. */
class ElberexHeadingSpan(private val theme: ElberexMarkwonTheme, val level: Int) : MetricAffectingSpan() {
    override fun updateMeasureState(paint: TextPaint) = theme.applyHeadingStyle(paint, level)

    override fun updateDrawState(paint: TextPaint) = theme.applyHeadingStyle(paint, level)
}
