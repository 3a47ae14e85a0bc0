/*
 * Defines the contract between an events list's view parts and its presenter: clicks on rows,
 * search, the filter dialog and the state handed between presenters of the same tab.
 */
package com.elberex.events.screens.events

import com.elberex.core.services.events.EventDto

/** What the rows, the menu and the filter dialog of an events list ask of its presenter. */
interface EventsClickListener {
    /** The search text typed last. */
    var searchQuery: String

    /**
     * Opens the event's details.
     */
    fun onEventClick(eventDto: EventDto)

    /** Signs up for [event] or off it (by its user status). */
    fun onParticipateClick(position: Int, event: EventDto)

    /**
     * Flips the event's favorite mark.
     */
    fun onFavoriteClick(position: Int, event: EventDto)

    /** Signs up from the dialog offered after adding an event to the calendar. */
    fun participateFromDialog(position: Int, event: EventDto)

    /**
     * showSignUpDialog: whether to offer signing up afterwards, through participateFromDialog.
     */
    fun addToCalendarClick(position: Int, actualData: EventDto, showSignUpDialog: Boolean)

    fun addEventToCalendar(position: Int, showSignUpDialog: Boolean)

    /**
     * Called as the search text changes.
     */
    fun queryChanged(query: String)

    /**
     * The search field was opened.
     */
    fun onExpanded()

    /**
     * The search field was closed.
     */
    fun onCollapsed()

    /**
     * Opens the filter dialog with the options in use.
     */
    fun onFilterClick()

    /** Checks or unchecks the filter option at [position] in the dialog. */
    fun onSelect(position: Int, isSelected: Boolean)

    /** Loads the list with the options checked, named like [query]. */
    fun onFilterApplied(query: String? = null)

    /**
     * Whether a filter narrows the list; invalidateMenu picks the icon by it.
     */
    fun isFiltered(): Boolean

    /** Shows the filter icon as the filter is (set or not). */
    fun invalidateMenu()

    /** The state to carry over to the presenter of a rebuilt tab. */
    fun getState(): State?

    fun setState(state: State)

    /** A list's search text and filter options. */
    class State(val searchQuery: String, val filter: BooleanArray)
}
