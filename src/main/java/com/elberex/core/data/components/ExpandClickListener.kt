/*
 * Lets expandable group headers report taps to their adapter.
 */
package com.elberex.core.data.components

/** Told when a group header's expand control is tapped; [expanded] is the state before the tap. */
interface ExpandClickListener {
    fun onExpandClick(expanded: Boolean, position: Int)
}
