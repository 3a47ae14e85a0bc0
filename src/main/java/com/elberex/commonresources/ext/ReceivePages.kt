/*
 * Collects a paged server list by asking for one page after another until a short page ends it. A
 * failed page throws instead of returning the items gathered so far.
 */
package com.elberex.commonresources.ext

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.services.CodeException

private const val PAGE_LIMIT = 20

/**
 * Loads pages 1, 2, ... of [limit] items with [load] until a page comes back with fewer items, and
 * returns the items of all pages in order. A page answered with an error ends it with a
 * [CodeException] (as a failed request ends it with its exception), so no partial list is returned.
 */
suspend fun <T> receivePages(
    limit: Int = PAGE_LIMIT,
    load: suspend (page: Int, limit: Int) -> ResponseDto<out PageDto<T>>
): List<T> {
    val items = ArrayList<T>()
    var page = 1
    while (true) {
        // Pages are numbered from 1 and always ask for the same limit.
        val response = load(page, limit)
        val pageItems = response.success?.items
            ?: throw CodeException(response.error?.code ?: 0, response.error?.message)
        items.addAll(pageItems)
        // With limit 20, pages of 20, 20 and 7 items make three calls and return 47 items. A first
        // page with no items returns an empty list, and a last page of exactly 20 costs one more
        // call that returns nothing.
        if (pageItems.size < limit) return items
        page++
    }
}
