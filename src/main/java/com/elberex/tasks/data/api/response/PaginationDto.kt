package com.elberex.tasks.data.api.response

/** The server's paging part: pages count from 1. */
class PaginationDto(
    val total: Int,
    val count: Int,
    val perPage: Int,
    val currentPage: Int,
    val pagesCount: Int,
) {
    /** The page after this one, or null when this is the last. */
    fun nextPage(): Int? = if (currentPage < pagesCount) currentPage + 1 else null
}
