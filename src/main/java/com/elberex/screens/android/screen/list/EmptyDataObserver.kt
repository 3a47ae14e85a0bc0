/*
 * Checks the adapter's item count after each notification that can change it: a full change, an
 * insertion or a removal.
 */
package com.elberex.screens.android.screen.list

import androidx.recyclerview.widget.RecyclerView

/** Tells [listener] after every change of [adapter]'s data whether it has items. */
class EmptyDataObserver(
    private val adapter: RecyclerView.Adapter<*>,
    private val listener: OnEmptyListener,
) : RecyclerView.AdapterDataObserver() {

    private fun check() {
        // For example, removing the only row leaves itemCount 0, so onEmpty runs.
        if (adapter.itemCount == 0) listener.onEmpty() else listener.onNotEmpty()
    }

    override fun onChanged() = check()

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = check()

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = check()
}
