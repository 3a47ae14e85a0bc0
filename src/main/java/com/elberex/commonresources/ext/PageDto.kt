/*
 * Gives receivePages the item list of one server page, which it collects.
 */
package com.elberex.commonresources.ext

/**
 * One page of a paged list from the server (see [receivePages]).
 */
interface PageDto<T> {
    val items: List<T>
}
