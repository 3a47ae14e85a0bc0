/*
 * Draws the marker of a markdown list item in a fixed leading margin and sets the spacing below
 * the item. On the item's first line it draws the bullet or number drawable, vertically centred on
 * the text line, then draws the number text centred on that drawable. chooseHeight changes only
 * the line at the end of the span: it replaces the descent with the theme's list spacing, and uses
 * half of it when the next item is not of the same kind. Every instance shares one Rect held in
 * the companion object.
 */
package com.elberex.core.utils.markdown.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.text.style.LineHeightSpan

import io.noties.markwon.utils.LeadingMarginUtils

class ElberexOrderedListItemSpan(
    private val theme: ElberexMarkwonTheme,
    private val number: String?
) : LeadingMarginSpan, LineHeightSpan {

    /**
     * The same width is returned for every line, so wrapped lines of an item stay aligned under
     * the first one.
     */
    override fun getLeadingMargin(first: Boolean): Int = theme.blockListMargin

    override fun drawLeadingMargin(
        c: Canvas,
        p: Paint,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int, // text baseline (bottom of the text, without descent)
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout
    ) {
        var offset = x
        // The marker is drawn only on the first line where this span itself starts; otherwise
        // wrapped lines would repeat it.
        if (!first || !LeadingMarginUtils.selfStart(start, text, this)) {
            return
        }

        var d: Drawable?
        val rect = rect
        // The Rect is shared by every instance, so it is cleared before padding is read into it.
        rect.setEmpty()
        val paint: Paint = theme.obtainPaint()
        // The theme paint copies p, so the number style below does not change the paint used for
        // the text.
        paint.set(p)
        theme.applyListItemNumberStyle(paint)
        if (isNumbered()) {
            theme.applyListItemNumberStyle(paint)
            d = theme.blockListNumberDrawable
        } else {
            d = theme.blockListDrawable
        }


        // vertical center of the text line
        val centerY =
            baseline + (paint.ascent() / 2.0f + 0.5f)

        if (d != null) {

            d.getPadding(rect)

            // Centres the drawable on centerY, offset by its top padding: height 24, padding top
            // 2, centerY 90.5 gives 90.5 - 10 = 80.5, truncated to 80.
            val top = (centerY - (d.intrinsicHeight / 2.0f - rect.top)).toInt()
            val left = offset + rect.left
            val right = left + d.intrinsicWidth
            val bottom = top + d.intrinsicHeight

            d.setBounds(left, top, right, bottom)
            d.draw(c)

            // number is centered on the drawable
            offset += (rect.left + d.intrinsicWidth / 2.0f).toInt()
        }

        if (number != null) {

            val textW = paint.measureText(number)
            // Text width 10.3 rounds to 10, and half of that is 5, so with offset 14 the text
            // starts at 9.
            val textX = offset - ((textW + 0.5f).toInt() / 2)

            // Moves the baseline so the glyphs' ascent-to-descent box is centred on centerY.
            val textY = centerY - (paint.ascent() + paint.descent()) / 2.0f

            c.drawText(number, textX.toFloat(), textY, paint)
        }

    }

    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt
    ) {
        val spanned = text as Spanned
        val spCandidateEnd = spanned.getSpanEnd(this)

        // Matches the span's last line, either when the line ends exactly at the span end or when
        // one trailing character such as the newline follows it.
        if (spCandidateEnd == end || spCandidateEnd == end - 1) {

            // for now it's just a descent
            val spacing = theme.blockListSpace
            fm.descent = spacing


            val top = fm.descent

            // let's see what's in the next span: is there an item of the same kind?
            var isSpanChoosingHeight = false

            // Looks for an item of this class that covers the character right after this line.
            for (o in spanned.getSpans(end, end + 1, this.javaClass)) {
                if ((o as ElberexOrderedListItemSpan).isNumbered() == isNumbered()) {
                    isSpanChoosingHeight = true
                    break
                }
            }

            // no following item of the same kind: use half of the spacing
            if (!isSpanChoosingHeight) {
                // With no such neighbour, spacing 16 becomes 8.
                fm.descent = (top / 2.0f).toInt()
            }
        }
    }

    /**
     * Bullet items carry no number; only numbered items pass a non-null one.
     */
    fun isNumbered() = number != null

    companion object {
        private val rect: Rect = Rect()
    }

}
