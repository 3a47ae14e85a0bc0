package com.elberex.core.view.pagination

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of a window of an offset-paged collection: it knows the offsets of its first row and of
 * the row after its last, the collection's total and page size, and asks its
 * [OffsetPaginationListener] for the page before the window when scrolled to the top, or the page
 * after it when scrolled to the bottom (one request at a time).
 */
class LinearPaginationRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private var listener: OffsetPaginationListener? = null
    private var topOffset = 0
    private var bottomOffset = 0
    private var total = 0
    private var limit = 0
    private var isLoading = false

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                checkEdges(dy)
            }
        })
    }

    fun setOffsetListener(listener: OffsetPaginationListener) {
        this.listener = listener
    }

    /** After a full load: the window starts at [offset] and holds [countElements] items. */
    fun setOffset(offset: Int, countElements: Int) {
        topOffset = offset
        bottomOffset = offset + countElements
        isLoading = false
    }

    /** After a page of [countElements] items from [offset] was put in [direction]. */
    fun updateOffsetDirection(offset: Int, countElements: Int, direction: DirectionLoading) {
        if (direction == DirectionLoading.TOP_LOADING) topOffset = offset else bottomOffset = offset + countElements
        isLoading = false
    }

    fun updateTotalAndLimit(total: Int, limit: Int) {
        this.total = total
        this.limit = limit
    }

    private fun checkEdges(dy: Int) {
        val manager = layoutManager as? LinearLayoutManager ?: return
        val listener = listener ?: return
        if (isLoading || limit <= 0) return
        if (dy > 0 && manager.findLastVisibleItemPosition() >= (adapter?.itemCount ?: 0) - 1 && bottomOffset < total) {
            isLoading = true
            listener.onScrollToOffset(bottomOffset, DirectionLoading.BOTTOM_LOADING)
        } else if (dy < 0 && manager.findFirstVisibleItemPosition() == 0 && topOffset > 0) {
            isLoading = true
            listener.onScrollToOffset((topOffset - limit).coerceAtLeast(0), DirectionLoading.TOP_LOADING)
        }
    }
}
