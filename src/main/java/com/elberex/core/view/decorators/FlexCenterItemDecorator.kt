/*
 * Gives every card the same left and right offsets, computed from the display width, so the cards
 * sit centred in the columns that fit.
 */
package com.elberex.core.view.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Centers a flex grid of cards [columnWidth] wide: as many columns as fit in the width
 * [displayCallback] gives, the space left over shared out to both sides of every card, plus
 * [horizontalSpacing].
 */
class FlexCenterItemDecorator(
    private val columnWidth: Int,
    private val horizontalSpacing: Int,
    private val displayCallback: DisplayCallback,
) : RecyclerView.ItemDecoration() {

    fun interface DisplayCallback {
        fun getDisplayWidth(): Int
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Without a positive column width no offset is set, which also avoids dividing by zero.
        if (columnWidth <= 0) return
        val width = displayCallback.getDisplayWidth()
        val columns = (width / columnWidth).coerceAtLeast(1)
        // Example: width 1000 and columnWidth 300 give 3 columns with 100 left over. Each card
        // then gets 100 / 6 = 16 on each side, plus horizontalSpacing.
        val side = ((width - columns * columnWidth) / (2 * columns)).coerceAtLeast(0) + horizontalSpacing
        outRect.left = side
        outRect.right = side
    }
}
