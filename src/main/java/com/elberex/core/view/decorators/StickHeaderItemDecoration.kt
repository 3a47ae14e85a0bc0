/*
 * Draws a copy of the current section header over the top of the list on each frame. onDrawOver
 * finds the header of the top visible row through the listener and gets a view for it from the
 * adapter through headerView. It pushes that view up when the next header reaches its bottom edge.
 * The drawn header's position and bottom edge are kept, so the touch listener can tell taps on it
 * from taps on the list below.
 */
package com.elberex.core.view.decorators

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header row of the rows at the top of [recyclerView] drawn over the list's top edge;
 * the next header pushes it up as it comes. The header is the adapter's own row (created and
 * bound through the adapter, which must be the [listener]), drawn on [headerBackground] when one
 * is given. When [isHeaderClickable], a tap on the stuck header goes to
 * [StickyHeaderInterface.onClickHeader] instead of the row under it.
 */
class StickHeaderItemDecoration @JvmOverloads constructor(
    recyclerView: RecyclerView,
    private val listener: StickyHeaderInterface,
    isHeaderClickable: Boolean = true,
    private val headerBackground: Drawable? = null
) : RecyclerView.ItemDecoration() {

    /** The adapter side: which rows are headers and which header a row belongs to. */
    interface StickyHeaderInterface {
        /** The position of the header of the row at [itemPosition] (the row itself when it is one); NO_POSITION when none. */
        fun getHeaderPositionForItem(itemPosition: Int): Int

        fun isHeader(itemPosition: Int): Boolean

        fun onClickHeader(childAdapterPosition: Int)
    }

    /**
     * One holder per view type, created once through the adapter and reused; these views are never
     * added to the list.
     */
    private val holders = HashMap<Int, RecyclerView.ViewHolder>()
    private var header: View? = null
    /**
     * The position last bound into header; together with header, it decides when headerView must
     * rebind.
     */
    private var boundPosition = RecyclerView.NO_POSITION
    private var headerPosition = RecyclerView.NO_POSITION
    /**
     * The bottom edge of the header as last drawn, offset included, measured from the list's top.
     */
    private var headerBottom = 0

    init {
        if (isHeaderClickable) {
            recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                // Claiming a down event over the header makes the list pass the rest of the
                // gesture to onTouchEvent, so the row underneath never gets the tap.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean =
                    e.actionMasked == MotionEvent.ACTION_DOWN && isOnHeader(e)

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    if (e.actionMasked == MotionEvent.ACTION_UP && isOnHeader(e)) {
                        // The click is sent on the up event, and only when that event also falls
                        // on the header.
                        listener.onClickHeader(headerPosition)
                    }
                }
            })
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Reset first, so that on frames where no header is drawn, taps are not taken for a header
        // that is no longer there.
        headerPosition = RecyclerView.NO_POSITION
        val top = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(top)
        if (topPosition == RecyclerView.NO_POSITION) return
        val position = listener.getHeaderPositionForItem(topPosition)
        // A top row with no header draws nothing.
        if (position < 0) return
        val view = headerView(parent, position)
        // the row under the header's bottom edge: a header there pushes this one up
        val below = (0 until parent.childCount).map(parent::getChildAt)
            .firstOrNull { it.bottom > view.height && it.top <= view.height }
        val belowPosition = below?.let(parent::getChildAdapterPosition) ?: RecyclerView.NO_POSITION
        // Example: a 100-pixel header and the next header's top at 60 give an offset of -40. The
        // stuck header slides up by 40 and ends where the next one begins. The current header's
        // own row never pushes it.
        val offset = if (belowPosition != RecyclerView.NO_POSITION && belowPosition != position && listener.isHeader(belowPosition)) {
            below!!.top - view.height
        } else {
            0
        }
        c.save()
        c.translate(0f, offset.toFloat())
        // The background, when given, is drawn behind the header at the header's size.
        headerBackground?.apply { setBounds(0, 0, view.width, view.height) }?.draw(c)
        view.draw(c)
        c.restore()
        headerPosition = position
        // Kept for isOnHeader: a pushed-up header covers less, so taps below its visible bottom go
        // to the list.
        headerBottom = offset + view.height
    }

    /**
     * e.y is measured from the list's top edge, the same origin the header is drawn from.
     */
    private fun isOnHeader(e: MotionEvent) = headerPosition != RecyclerView.NO_POSITION && e.y <= headerBottom

    /** The header row's view, bound again when the header changes, laid out to the list's width. */
    @Suppress("UNCHECKED_CAST")
    private fun headerView(parent: RecyclerView, position: Int): View {
        val adapter = parent.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val type = adapter.getItemViewType(position)
        val holder = holders.getOrPut(type) { adapter.createViewHolder(parent, type) }
        val view = holder.itemView
        // Binding and measuring run only when the holder, the position or the list width changes,
        // so unchanged frames just redraw the same view.
        if (header !== view || boundPosition != position || view.width != parent.width) {
            adapter.bindViewHolder(holder, position)
            // The width is fixed to the list's width and the height left open. Both are then
            // narrowed by the list's padding and the view's own layout params, the way a child row
            // is sized.
            val width = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
            val height = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
            val params = view.layoutParams
            view.measure(
                ViewGroup.getChildMeasureSpec(width, parent.paddingLeft + parent.paddingRight, params?.width ?: ViewGroup.LayoutParams.MATCH_PARENT),
                ViewGroup.getChildMeasureSpec(height, parent.paddingTop + parent.paddingBottom, params?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            // Laid out at the origin, since the canvas is translated when the header is drawn.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            header = view
            boundPosition = position
        }
        return view
    }
}
