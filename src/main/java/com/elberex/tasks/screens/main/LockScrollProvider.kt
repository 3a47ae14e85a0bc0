/*
 * The host passes a listener, and the tab calls lock(true) to block swiping between tabs and
 * lock(false) to allow it again.
 */
package com.elberex.tasks.screens.main

/** A tab that can stop the user from swiping to the other tabs (e.g. while one of its rows is being swiped). */
interface LockScrollProvider {
    fun setScrollListener(listener: LockListener)

    interface LockListener {
        fun lock(isLocked: Boolean)
    }
}
