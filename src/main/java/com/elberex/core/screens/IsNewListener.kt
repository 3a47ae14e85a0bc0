/*
 * Lets a page report its count of new items to its tab.
 */
package com.elberex.core.screens

/**
 * Told how many new items the page at [position] has (a tab shows a dot while it is above 0).
 */
interface IsNewListener {
    fun isNewChanged(position: Int, isNewCount: Int)
}
