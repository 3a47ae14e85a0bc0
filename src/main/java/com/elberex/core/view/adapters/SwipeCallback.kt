/*
 * Dragging is off: no drag directions are given and onMove always refuses. Movable holders can be
 * swiped left or right; all others cannot be swiped at all.
 */
package com.elberex.core.view.adapters

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a row aside deletes it: only [Movable] rows can be swiped (left or right), and the
 * swiped row is handed to [adapter]. Attach with `ItemTouchHelper(SwipeCallback(adapter)).attachToRecyclerView(list)`.
 */
class SwipeCallback(private val adapter: OnDeleteItemHolder) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /** A row that may be swiped away. */
    interface Movable

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder is Movable) super.getSwipeDirs(recyclerView, viewHolder) else 0

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // bindingAdapterPosition is NO_POSITION when the row is no longer bound, e.g. removed
        // while the swipe was animating. Such swipes are dropped rather than passing -1 to the
        // adapter.
        val position = viewHolder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) adapter.onDeleteItem(position)
    }
}
