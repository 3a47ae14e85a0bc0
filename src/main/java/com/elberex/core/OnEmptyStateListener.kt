/*
 * A single-method callback that a screen's content owner calls with whether that content is now
 * empty.
 */
package com.elberex.core

/** Told when a screen's content becomes empty or not. */
fun interface OnEmptyStateListener {
    fun onStateChanged(isEmpty: Boolean)
}
