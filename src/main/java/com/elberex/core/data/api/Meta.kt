/*
 * Wraps a page's counters and tells callers when paging should stop.
 */
package com.elberex.core.data.api

/**
 * The paging part of a server answer: `{"pagination": {"total", "count", "per_page",
 * "current_page", "pages_count"}}` (pages count from 1).
 */
class Meta(val pagination: Pagination) {
    /**
     * Counters exactly as the server sends them; the paging decision is isLastPage.
     */
    class Pagination(
        val total: Int,
        val count: Int,
        val perPage: Int,
        val currentPage: Int,
        val pagesCount: Int
    )

    /** True on the last page (or past it). */
    val isLastPage: Boolean get() = pagination.currentPage >= pagination.pagesCount
}
