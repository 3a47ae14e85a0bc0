package com.elberex.learningprograms.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/** Draws [divider] (a dashed line) under each row of a list but the last. */
class DashedItemDecorator(context: Context, private val divider: Drawable?) : RecyclerView.ItemDecoration() {

    private val inset = (16 * context.resources.displayMetrics.density).toInt()

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        for (index in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(index)
            val top = child.bottom
            divider.setBounds(parent.paddingLeft + inset, top, parent.width - parent.paddingRight - inset, top + divider.intrinsicHeight.coerceAtLeast(1))
            divider.draw(canvas)
        }
    }
}
