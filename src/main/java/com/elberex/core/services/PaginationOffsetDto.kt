package com.elberex.core.services

/**
 * Offset paging of a list answer: [totalCount] items in all, [limit] per page, this page from
 * [offset].
 */
class PaginationOffsetDto(
    val limit: Int = 0,
    val offset: Int = 0,
    val totalCount: Int = 0
) {
    companion object {
        /** Paging of an answer that is not paged (e.g. read from the local store). */
        @JvmStatic
        fun getInstance(): PaginationOffsetDto = PaginationOffsetDto()
    }
}
