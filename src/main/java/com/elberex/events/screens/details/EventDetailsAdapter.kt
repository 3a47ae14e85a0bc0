/*
 * Feeds the event details screen's list. It holds a flat list of section objects, maps each
 * object's class to a view type in getItemViewType, and onCreateViewHolder turns that type into
 * the matching holder bound to the shared presenter. setItems replaces the whole list and redraws
 * it.
 */
package com.elberex.events.screens.details

import android.view.ViewGroup

import com.elberex.events.R
import com.elberex.events.screens.details.holders.EmptyViewHolder
import com.elberex.events.screens.details.holders.EventDescriptionViewHolder
import com.elberex.events.screens.details.holders.EventMaterialsViewHolder
import com.elberex.events.screens.details.holders.EventTimetableViewHolder
import com.elberex.events.screens.details.holders.EventTitleViewHolder
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class EventDetailsAdapter(
        val isTablet: Boolean,
        presenter: EventDetailsPresenter
) : ListAdapter<EventDetailsPresenter, Any, ScreenViewHolder<Any, EventDetailsPresenter>>(presenter) {

    /**
     * These are the view type codes. getItemViewType returns one of them or -1, and
     * onCreateViewHolder maps each code back to a layout and holder.
     */
    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_DESCRIPTION = 3
        const val TYPE_MATERIALS = 4
        const val TYPE_TIMETABLE = 5
    }

    private var list = mutableListOf<Any>()

    override fun onCreateViewHolder(
            parent: ViewGroup?,
            type: Int,
            presenter: EventDetailsPresenter
    ): ScreenViewHolder<Any, EventDetailsPresenter> {
        // Any code other than the four constants, including -1 for an unrecognised item, gets the
        // empty holder, so an unknown item shows a blank row instead of failing.
        return when (type) {
            TYPE_TITLE -> EventTitleViewHolder(inflateView(parent, R.layout.item_event_details_title), presenter)
            TYPE_DESCRIPTION -> EventDescriptionViewHolder(inflateView(parent, R.layout.item_event_details_description), presenter)
            TYPE_MATERIALS -> EventMaterialsViewHolder(inflateView(parent, R.layout.item_event_details_materials), presenter)
            TYPE_TIMETABLE -> EventTimetableViewHolder(inflateView(parent, R.layout.item_event_details_timetable), presenter)
            else -> EmptyViewHolder(inflateView(parent, R.layout.item_event_empty), presenter)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            getItem(position) is TitleItem -> TYPE_TITLE
            getItem(position) is DescriptionItem -> TYPE_DESCRIPTION
            getItem(position) is MaterialsItem -> TYPE_MATERIALS
            getItem(position) is TimetableItem -> TYPE_TIMETABLE
            else -> -1
        }
    }

    override fun getItem(position: Int): Any = list[position]

    /**
     * Copies the items into the adapter's own list rather than keeping the caller's list, then
     * redraws every row. An empty list clears the screen.
     */
    fun setItems(items: List<Any>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size
}
