/*
 * Expandable adapter for KPI entries. Items whose data map holds an IsGroupComponent keep the base
 * class's view type, and every other item becomes a KPI material row. Group rows get a
 * KpiGroupHolder whose expand button toggles the group, and material rows get a KpiItemHolder that
 * sends clicks to the listener.
 */
package com.elberex.rating.screens.detalization.holders

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.components.ExpandableComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.rating.R
import com.elberex.screens.types.base.presenter.Presenter

class KpiExpandableAdapter(
    maxVisibleElements: Int,
    val listener: OnComponentClickListener
) : ExpandableComponentAdapter() {

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_MATERIAL = 2

        const val ACTION_GROUP_CLICK = "see_all"
        const val ACTION_ITEM_CLICK = "kpi_item"
    }

    init {
        setMinimalVisibleItems(maxVisibleElements)
        // Stable ids depend on getItemId below, which uses the IdComponent id when there is one
        // and the base class's id otherwise.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ExpandableViewHolder<Presenter<*, *, *, *>> {
        return when (type) {
            // This branch is reached only when the base class's view type for a group item equals
            // TYPE_HEADER, because getItemViewType does not return this constant itself.
            TYPE_HEADER -> {
                // The holder reports its position and current state: an expanded group is
                // collapsed, and any other group is expanded.
                KpiGroupHolder(
                    view = inflateView(parent, R.layout.item_expandable_group),
                    expandClickListener = { adapterPosition, isExpanded ->
                        if (isExpanded) collapseGroup(adapterPosition)
                        else expandGroup(adapterPosition)
                    }
                )
            }
            TYPE_MATERIAL -> {
                KpiItemHolder(
                    view = inflateView(parent, R.layout.item_kpi_holder),
                    listener = listener
                )
            }
            else -> super.onCreateViewHolder(parent, type, presenter)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as ComponentData
        return if (item.data[IsGroupComponent::class.java] is IsGroupComponent) {
            super.getItemViewType(position)
        } else {
            TYPE_MATERIAL
        }
    }

    /**
     * For example, an IdComponent with id 42 gives 42L; if the item is not ComponentData or has no
     * IdComponent, the id comes from the base implementation.
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        return when (item) {
            is ComponentData -> (item.data[IdComponent::class.java] as? IdComponent)?.id?.toLong() ?: super.getItemId(position)
            else -> super.getItemId(position)
        }
    }

}
