/*
 * The decoration pass draws beneath the rows. The offset and width are converted from dp once,
 * when the decorator is built.
 */
package com.elberex.learningprograms.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.toPx

/**
 * Draws [drawable] (a dashed line) down the left of a track's node list, from each row's icon to
 * the next row, so the nodes read as one path; nothing is drawn below the last row.
 */
class DashedItemDecorator(context: Context, private val drawable: Drawable) : RecyclerView.ItemDecoration() {
    private val left = toPx(context, 35f)
    /**
     * 2 dp, never less than 1 px, so the line stays visible on low-density screens.
     */
    private val width = toPx(context, 2f).coerceAtLeast(1)

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Walks pairs of adjacent attached children. With 0 or 1 child nothing is drawn, and the
        // line only ever joins rows that are currently laid out.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val next = parent.getChildAt(i + 1)
            // Spans from the vertical centre of one row to the centre of the next. For example,
            // rows at top 0 and top 100, each 80 high, give a line from y=40 to y=140.
            drawable.setBounds(left, child.top + child.height / 2, left + width, next.top + next.height / 2)
            drawable.draw(canvas)
        }
    }
}
