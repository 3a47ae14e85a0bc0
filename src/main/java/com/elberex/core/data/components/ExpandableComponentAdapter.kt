package com.elberex.core.data.components

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.screens.types.base.presenter.Presenter

/**
 * An expandable list of [ComponentData]: a row with [IsGroupComponent] heads a group of the rows
 * after it. A header's expand control (this adapter is its [ExpandClickListener]) expands or
 * collapses the group.
 */
abstract class ExpandableComponentAdapter :
    ExpandableListAdapter<Presenter<*, *, *, *>, ComponentData, ComponentData>(EmptyPresenter()), ExpandClickListener {

    /** Groups [items]: each group header with the rows after it, up to the next header. */
    fun setItems(items: List<ComponentData>) {
        val groups = LinkedHashMap<ComponentData, MutableList<ComponentData>>()
        var current: MutableList<ComponentData>? = null
        items.forEach { item ->
            if (item.contains(IsGroupComponent)) {
                current = mutableListOf<ComponentData>().also { groups[item] = it }
            } else {
                current?.add(item)
            }
        }
        set(groups)
    }

    override fun onExpandClick(expanded: Boolean, position: Int) {
        if (expanded) collapseGroup(position) else expandGroup(position)
    }

    /** A row's id is its item's id, headers apart from items; rows without one use the position. */
    override fun getItemId(position: Int): Long {
        val item = getItem(position) as? ComponentData ?: return position.toLong()
        val id = item[IdComponent::class.java]?.id?.toLong() ?: return position.toLong()
        return if (item.contains(IsGroupComponent)) -id - 1 else id
    }
}
