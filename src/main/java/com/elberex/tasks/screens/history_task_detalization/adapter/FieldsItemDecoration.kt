/*
 * Leaves space below every row except the last and draws the divider drawable into that space.
 */
package com.elberex.tasks.screens.history_task_detalization.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/** The drawable [dividerRes] between the rows (none after the last). */
class FieldsItemDecoration(context: Context, @DrawableRes dividerRes: Int) : RecyclerView.ItemDecoration() {

    /**
     * May be null; then no space is left and nothing is drawn.
     */
    private val divider = ContextCompat.getDrawable(context, dividerRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A row being removed has NO_POSITION and gets no space.
        if (position != RecyclerView.NO_POSITION && position < state.itemCount - 1) {
            // A drawable without an intrinsic height reports -1, so at least one pixel is used.
            outRect.bottom = divider?.intrinsicHeight?.coerceAtLeast(1) ?: 0
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        // The loop stops before the last visible child, which gets no divider.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val top = child.bottom
            divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight.coerceAtLeast(1))
            divider.draw(c)
        }
    }
}
