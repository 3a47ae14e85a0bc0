/*
 * Binds the timetable row: the schedule is rendered as Markdown into one view.
 */
package com.elberex.events.screens.details.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.toMarkDown
import com.elberex.events.R
import com.elberex.events.screens.details.EventDetailsPresenter
import com.elberex.events.screens.details.TimetableItem
import com.elberex.screens.android.screen.list.ScreenViewHolder

/** The event's timetable, as Markdown. */
class EventTimetableViewHolder(view: View, presenter: EventDetailsPresenter) : ScreenViewHolder<Any, EventDetailsPresenter>(view, presenter) {
    /**
     * Looked up once when the holder is built and reused on every bind.
     */
    private val timetable: TextView = itemView.findViewById(R.id.timetable)

    override fun refreshState(actualData: Any?) {
        // Other data is ignored and leaves the text of the last bind.
        if (actualData is TimetableItem) timetable.toMarkDown(actualData.schedule)
    }
}
