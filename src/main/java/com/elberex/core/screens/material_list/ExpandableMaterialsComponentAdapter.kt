/*
 * Turns group rows into a map from each group to its materials and hands the map to the base
 * expandable adapter. Item clicks are forwarded to the listener with their action unchanged.
 */
package com.elberex.core.screens.material_list

import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.data.components.ExpandableComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener

/**
 * Groups of materials, each group showing its first [minimalVisibleItems] until expanded; a tapped
 * material (or its control's action) goes to [listener].
 */
class ExpandableMaterialsComponentAdapter(
    minimalVisibleItems: Int,
    private val listener: OnComponentClickListener
) : ExpandableComponentAdapter() {

    init {
        // Set once at construction and never changed here.
        setMinimalVisibleItems(minimalVisibleItems)
    }

    /** Shows [groups], each with the materials of its [ListComponent]. */
    fun set(groups: List<ComponentData>) {
        set(groups.associateWith { it.get<ListComponent>()?.items.orEmpty() })
    }

    override fun onItemClick(item: ComponentData, action: String?) {
        listener.onComponentClick(item, action)
    }
}
