/*
 * Shows a paged list that mixes date separators with events, and tells a sticky-header decoration
 * which rows are headers and which header each row falls under. The row type depends only on
 * whether the wrapped data is a Separator: separators get the date layout, and every other row
 * gets the event layout. updateList checks each incoming page against the rows already shown
 * before passing it to the base pagination adapter. The id-based helpers find events by their
 * EventDto id so a single row can be refreshed or replaced.
 */
package com.elberex.events.screens.events.adapter

import android.view.ViewGroup

import com.elberex.core.services.events.EventDto
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.core.view.pagination.DirectionLoading
import com.elberex.core.view.pagination.LinearPaginationAdapter
import com.elberex.core.view.pagination.LinearPaginationScreenViewHolder
import com.elberex.core.view.pagination.PaginationData
import com.elberex.events.R
import com.elberex.events.screens.events.EventsClickListener
import com.elberex.events.screens.events.Separator
import com.elberex.events.screens.events.adapter.holders.EventHolder
import com.elberex.events.screens.events.adapter.holders.SeparatorNewHolder
import com.elberex.screens.android.screen.list.ListPresenter

class EventsAdapter<P>(
    presenter: P
) : LinearPaginationAdapter<P, Any>(presenter), StickHeaderItemDecoration.StickyHeaderInterface
        where P : ListPresenter<*, *, *, *>, P : EventsClickListener {

    companion object {
        const val TYPE_DATE: Int = 1
        const val TYPE_EVENT: Int = 2
    }

    // Walks backward from the item to the nearest date row. For example, rows [date, event, event]
    // give 0 for position 2, and the result is -1 when no date row comes before the item.
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var itemPostion = itemPosition
        var headerPosition = -1
        while (itemPostion >= 0) {
            if (getItemViewType(itemPostion) == TYPE_DATE) {
                headerPosition = itemPostion;
                break;
            }
            itemPostion -= 1;
        }
        return headerPosition;
    }

    override fun onCreateViewHolderByType(
        parent: ViewGroup,
        type: Int,
        presenter: P
    ): LinearPaginationScreenViewHolder<Any, P> {
        return if (type == TYPE_DATE) {
            SeparatorNewHolder(
                inflateView(parent, R.layout.item_date),
                presenter
            )
        } else {
            EventHolder(
                inflateView(
                    parent,
                    R.layout.item_event),
                presenter
            )
        }
    }

    override fun onClickHeader(childAdapterPosition: Int) {
    }

    // Indexes data directly, so a position outside the list throws.
    override fun isHeader(itemPosition: Int) = data[itemPosition].data is Separator

    override fun updateList(list: List<PaginationData<Any>>, direction: DirectionLoading) {
        val tempList = list.toMutableList()

        // An already shown Past separator is removed so the incoming one takes its place
        val endListData = tempList.firstOrNull { it.data is Separator.Past }
        if (endListData != null) {
            // Matches by equality, so the shown Past row is only removed when it equals the
            // incoming one; the base update then inserts the new one.
            val data = data.firstOrNull { it == endListData }
            if (data != null) {
                val position = this.data.indexOf(data)
                this.data.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        // An already shown Future separator is not added again
        val listBeginData = tempList.firstOrNull { it.data is Separator.Future }
        if (listBeginData != null) {
            val data = data.firstOrNull { it == listBeginData }
            if (data != null) {
                // Drops the duplicate from the incoming copy rather than from data, so the Future
                // row already on screen keeps its position.
                tempList.remove(data)
            }
        }

        super.updateList(
            list = tempList,
            direction = direction
        )
    }

    override fun getItem(position: Int) = data[position]

    override fun getItemCount() = data.size

    // Any payload that is not a Separator counts as an event, including null data.
    override fun getViewType(position: Int) = if (data[position].data is Separator) {
        TYPE_DATE
    } else {
        TYPE_EVENT
    }

    // Overwrites the row in place without changing the list size, so a change notification is
    // enough.
    fun replace(position: Int, event: PaginationData<Any>) {
        data[position] = event
        notifyItemChanged(position)
    }

    fun notifyItemChangedById(id: Int) {
        val index = data.indexOfFirst {
            val data = it.data
            data is EventDto && data.id == id
        }
        // Non-event rows and unknown ids give -1, and then nothing is notified.
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    fun update(event: PaginationData<EventDto>) {
        val index = data.indexOfFirst {
            val data = it.data
            // When event.data is null, the comparison with an event's Int id is false, so no row
            // is replaced.
            data is EventDto && data.id == event.data?.id
        }
        if (index >= 0) {
            replace(index, event)
        }
    }

    // Returns -1 when no event has this id.
    fun positionOf(id: Int) = data.indexOfFirst {
        val data = it.data
        data is EventDto && data.id == id
    }
}
