/*
 * A single-method interface, so a lambda that takes the URL and returns whether it was handled can
 * stand for it.
 */
package com.elberex.core.services.links

/**
 * Opens a link outside the app; false when it did not take the link.
 */
fun interface LinkHandler {
    fun handle(url: String): Boolean
}
