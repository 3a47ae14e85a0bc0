/*
 * Adapts RecyclerView's adapter observer to a single callback. Whole-list changes and range
 * inserts, removals, moves and updates, with or without a payload, all call onChange with no
 * arguments. Callers only learn that something changed, not what.
 */
package com.elberex.core

import androidx.recyclerview.widget.RecyclerView

/** Calls [onChange] on every kind of change of an adapter's data. */
internal class ChangeObserver(private val onChange: () -> Unit) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() = onChange()

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChange()

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = onChange()

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChange()

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChange()

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChange()
}
