/*
 * Collects a paged list whose loader adds its own items and names the next page, ending when it
 * returns null. It overloads the other receivePages, whose loader takes a page and a limit
 * instead.
 */
package com.elberex.commonresources.ext

/**
 * Loads pages from 1 on with [load], which adds a page's items to the list it is called on and
 * returns the next page's number, or null after the last page; returns the items of all pages.
 */
suspend fun <T> receivePages(load: suspend MutableList<T>.(page: Int) -> Int?): List<T> {
    val items = ArrayList<T>()
    var page: Int? = 1
    while (page != null) {
        // A loader that returns 2, then 3, then null is called three times, for pages 1, 2 and 3.
        page = items.load(page)
    }
    return items
}
