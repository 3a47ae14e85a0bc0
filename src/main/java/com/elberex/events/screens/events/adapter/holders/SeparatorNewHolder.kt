/*
 * Binds a separator row of a paged events list: it sets the title for the past or the future
 * events.
 */
package com.elberex.events.screens.events.adapter.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.string
import com.elberex.core.view.pagination.LinearPaginationScreenViewHolder
import com.elberex.events.R
import com.elberex.events.screens.events.Separator

/** The separator row before the past events ("Past") or the future ones ("Upcoming"). */
class SeparatorNewHolder<P>(view: View, presenter: P) : LinearPaginationScreenViewHolder<Any, P>(view, presenter) {
    /**
     * Looked up once when the holder is built.
     */
    private val title: TextView = itemView.findViewById(R.id.title)

    override fun updateState(actualData: Any?) {
        // when compares by equals, and each object equals only itself; any other data clears the
        // title to an empty text.
        title.text = when (actualData) {
            Separator.Past -> string(R.string.events_past_events_title)
            Separator.Future -> string(R.string.events_future_events_title)
            else -> ""
        }
    }
}
