/*
 * A fun interface, so callers can pass a lambda that takes progress and max.
 */
package com.elberex.core.view

/** Told when the user drags a [DrawableProgressView] to a new [progress] out of [max]. */
fun interface ProgressListener {
    fun onProgressChanged(progress: Int, max: Int)
}
