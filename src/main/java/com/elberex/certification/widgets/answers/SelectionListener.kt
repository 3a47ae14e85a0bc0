/*
 * A callback for rows to report picks.
 */
package com.elberex.certification.widgets.answers

/** Told when the user picks or drops [item] at [position] of a list. */
interface SelectionListener<T> {
    fun onSelect(item: T, position: Int, isSelected: Boolean)
}
