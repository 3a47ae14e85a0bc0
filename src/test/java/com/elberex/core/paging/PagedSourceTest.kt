/*
 * Tests PagedSource with a loader that records every key it is asked for and returns one item per
 * key. Each page has a next key while that key is at most 3 and a previous key while it is at
 * least 1. The collector takes five emissions and answers the first three with Next, Prev and
 * Reload requests.
 */
package com.elberex.core.paging

import com.elberex.core.paging.PagedSource.Page
import com.elberex.core.paging.PagedSource.Request
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** C20: a paged source loads the next and previous pages of the items it has, and reloads them. */
class PagedSourceTest {
    private val requested = mutableListOf<Int>()
    private val source = PagedSource<Int, String>(2) { key ->
        requested += key
        Page(listOf("item $key"), next = (key + 1).takeIf { it <= 3 }, prev = (key - 1).takeIf { it >= 1 })
    }

    @Test
    fun nextPrevReload() {
        val shown = mutableListOf<List<String>>()
        runBlocking {
            source.getFlow().take(5).collect { result ->
                shown += result.page.items
                when (shown.size) {
                    1 -> result.request(Request.Next(listOf("item 2")))
                    2 -> result.request(Request.Prev(listOf("item 2")))
                    3 -> result.request(Request.Reload(listOf("item 1", "item 3")))
                }
            }
        }
        // The keys trace as: 2 for the start, 3 for Next, 1 for Prev, then 1 and 3 for the Reload
        // of the two pages listed.
        assertEquals(listOf(2, 3, 1, 1, 3), requested)
        assertEquals(listOf("item 2"), shown.first())
    }
}
