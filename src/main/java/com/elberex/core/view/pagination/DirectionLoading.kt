package com.elberex.core.view.pagination

/** Where a page of an offset-paged list goes: before the rows shown (scrolling up) or after them. */
enum class DirectionLoading {
    TOP_LOADING,
    BOTTOM_LOADING
}
