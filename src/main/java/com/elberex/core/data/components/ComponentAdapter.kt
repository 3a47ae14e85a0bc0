/*
 * Base adapter that keeps a flat list of component items and hands rows to subclass holders.
 */
package com.elberex.core.data.components

import com.elberex.core.data.ComponentData
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A list of [ComponentData] items; subclasses pick the row holder by view type.
 */
abstract class ComponentAdapter :
    ListAdapter<Presenter<*, *, *, *>, ComponentData, ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>>(EmptyPresenter()) {

    /**
     * Holds the adapter's own copy of the items, so later changes to a caller's list do not reach
     * the rows.
     */
    val items = mutableListOf<ComponentData>()

    /** Replaces the list's items. */
    open fun setItems(items: List<ComponentData>) {
        this.items.clear()
        this.items.addAll(items)
        // Redraws every row, since no per-item diff is computed.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): ComponentData = items[position]

    /**
     * An empty list shows no rows.
     */
    override fun getItemCount(): Int = items.size
}
