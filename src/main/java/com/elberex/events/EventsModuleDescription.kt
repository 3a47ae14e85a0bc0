/*
 * Describes the events entry of the drawer: its default title from resources and its icon.
 */
package com.elberex.events

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription

/** The events module in the drawer. */
class EventsModuleDescription(id: Int) : ElberexModuleDescription(id) {
    override fun getDefaultTitle(context: Context): String = context.getString(R.string.events_section_title)

    override val drawable: Int = R.drawable.ic_drawer_events
}
