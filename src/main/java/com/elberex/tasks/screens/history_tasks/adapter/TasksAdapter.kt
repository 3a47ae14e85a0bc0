/*
 * Shows history tasks as one flat list of header rows and task rows, built from grouped
 * ComponentData. setItems flattens each group into its own entry followed by its children.
 * getItemViewType picks the header or task holder by the IsGroupComponent marker. The
 * sticky-header decoration calls getHeaderPositionForItem and isHeader to decide which row to pin,
 * and binding the last row tells the scroll listener to load more.
 */
package com.elberex.tasks.screens.history_tasks.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.view.adapters.materials.MaterialGroupComponentHolder
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.tasks.R

class TasksAdapter(
        private val clickListener: OnComponentClickListener,
        private val downScrollListener: OnDownScrollListener
) :
        ComponentAdapter(),
        StickHeaderItemDecoration.StickyHeaderInterface {

    companion object {
        const val TYPE_DATE = 0
        const val TYPE_ANSWER = 1
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            type: Int,
            presenter: Presenter<*, *, *, *>?
    ) = (if (type == TYPE_DATE) {
        MaterialGroupComponentHolder(
                inflateView(parent, R.layout.item_group_title),
                clickListener
        )
    } else {
        TaskHolder(
                inflateView(parent, R.layout.item_history_task),
                clickListener
        )
    }) as ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>

    /**
     * An item is a date header only when its data map holds an IsGroupComponent under that key;
     * every other item is bound as a task row.
     */
    override fun getItemViewType(position: Int): Int = if (getItem(position).data[IsGroupComponent::class.java] is IsGroupComponent) {
        TYPE_DATE
    } else {
        TYPE_ANSWER
    }

    override fun onBindViewHolder(holder: ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>, position: Int) {
        super.onBindViewHolder(holder, position)
        // Binding the last position is the signal to load the next page, and it fires again each
        // time that row is rebound.
        if (position == itemCount - 1) {
            downScrollListener.onScrollIsDown()
        }
    }
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var headerPosition: Int
        // walk back from the item to the nearest header
        for (position in 0..itemPosition) {
            // Counts down from itemPosition to 0, so an item with no header before it gets
            // NO_POSITION.
            headerPosition = itemPosition - position
            if (isHeader(headerPosition)) {
                return headerPosition
            }
        }
        return RecyclerView.NO_POSITION
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return getItemViewType(itemPosition) == TYPE_DATE
    }

    /**
     * Each input item that carries a ListComponent becomes itself followed by its children, so
     * group G with children a and b gives G, a, b. Items without a ListComponent are dropped.
     */
    override fun setItems(items: List<ComponentData>) {
        val result = mutableListOf<ComponentData>()
        for (item in items) {
            result.addAll(
                    (item.data[ListComponent::class.java] as? ListComponent)?.let { listOf(item) + it.items } ?: emptyList()
            )
        }
        super.setItems(result)
    }

    override fun onClickHeader(childAdapterPosition: Int) {}
}
