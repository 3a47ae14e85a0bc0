package com.elberex.core.view.flowlayoutmanager

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.view.Alignment

/**
 * Lays items out like words in a text: left to right (or to the right edge with
 * [Alignment.RIGHT]) and on to the next row when the row is full; the rows scroll vertically.
 * Every item is laid out (meant for short lists such as tags); the list measures itself to its
 * rows when its height wraps them.
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {

    var alignment: Alignment = Alignment.LEFT

    private var scrollOffset = 0
    private var contentHeight = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun canScrollVertically(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val left = paddingLeft
        val right = width - paddingRight
        var top = paddingTop - scrollOffset
        var row = mutableListOf<View>()
        var rowWidth = 0
        var rowHeight = 0

        fun placeRow() {
            var x = if (alignment == Alignment.RIGHT) right - rowWidth else left
            row.forEach { view ->
                val w = getDecoratedMeasuredWidth(view)
                layoutDecoratedWithMargins(view, x, top, x + w, top + getDecoratedMeasuredHeight(view))
                x += w
            }
            top += rowHeight
            row = mutableListOf()
            rowWidth = 0
            rowHeight = 0
        }

        for (position in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val w = getDecoratedMeasuredWidth(view)
            // An item wider than the rest of the row starts a new row (a too-wide item still gets
            // a row of its own).
            if (row.isNotEmpty() && rowWidth + w > right - left) placeRow()
            row += view
            rowWidth += w
            rowHeight = maxOf(rowHeight, getDecoratedMeasuredHeight(view))
        }
        if (row.isNotEmpty()) placeRow()
        contentHeight = top + scrollOffset + paddingBottom
        // Keep the offset valid when the content shrank (e.g. after a reload).
        val maxOffset = maxOf(0, contentHeight - height)
        if (scrollOffset > maxOffset) {
            offsetChildrenVertical(scrollOffset - maxOffset)
            scrollOffset = maxOffset
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val maxOffset = maxOf(0, contentHeight - height)
        val consumed = (scrollOffset + dy).coerceIn(0, maxOffset) - scrollOffset
        scrollOffset += consumed
        offsetChildrenVertical(-consumed)
        return consumed
    }
}
