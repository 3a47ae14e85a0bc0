/*
 * Binds the description row: the text is rendered as Markdown into one view.
 */
package com.elberex.events.screens.details.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.toMarkDown
import com.elberex.events.R
import com.elberex.events.screens.details.DescriptionItem
import com.elberex.events.screens.details.EventDetailsPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

/** The event's description, as Markdown. */
class EventDescriptionViewHolder(view: View, presenter: EventDetailsPresenter) : ScreenViewHolder<Any, EventDetailsPresenter>(view, presenter) {
    /**
     * Looked up once when the holder is built and reused on every bind.
     */
    private val description: TextView = itemView.findViewById(R.id.description)

    override fun refreshState(actualData: Any?) {
        // Other data is ignored and leaves the text of the last bind.
        if (actualData is DescriptionItem) description.toMarkDown(actualData.description)
    }
}
