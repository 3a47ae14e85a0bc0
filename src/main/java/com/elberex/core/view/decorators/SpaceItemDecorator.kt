/*
 * Gives each accepted row the same bottom and side offsets; the default predicate accepts every
 * row.
 */
package com.elberex.core.view.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [vertical] pixels below and [horizontal] pixels at each side of the rows whose adapter
 * position [isSpaced] accepts.
 */
class SpaceItemDecorator(
    private val vertical: Int,
    private val horizontal: Int,
    private val isSpaced: (position: Int) -> Boolean = { true },
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has no adapter position. Such views, like rejected rows, keep
        // outRect as it was passed in.
        if (position != RecyclerView.NO_POSITION && isSpaced(position)) {
            outRect.set(horizontal, 0, horizontal, vertical)
        }
    }
}
