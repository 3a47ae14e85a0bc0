package com.elberex.core.view.decorators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.dp

/**
 * A thin divider under the rows [hasLine] accepts (given the row's view and adapter position),
 * indented on the left by the width of a row's text padding (rows without an image).
 */
class StubPaddingNoImageLineDecorator(
    context: Context,
    private val hasLine: (View, Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.divider) }
    private val height = context.dp(1f).coerceAtLeast(1f)
    private val padding = context.dp(16f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && hasLine(view, position)) outRect.bottom = height.toInt()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || !hasLine(child, position)) continue
            val top = child.bottom.toFloat()
            c.drawRect(parent.paddingLeft + padding, top, (parent.width - parent.paddingRight).toFloat(), top + height, paint)
        }
    }
}
