package com.elberex.core.view.pagination

/** Asked by a [LinearPaginationRecyclerView] for the page that starts at [offset], to go in [direction]. */
interface OffsetPaginationListener {
    fun onScrollToOffset(offset: Int, direction: DirectionLoading)
}
