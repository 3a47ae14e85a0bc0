/*
 * Filters repeated state-switch events before they are delivered: each pair of opposite events
 * shares one slot of remembered state.
 */
package com.elberex.core.events

/**
 * Switchable events switch the app between two states: the session (login, logout) and the app
 * being open or closed. An event that would switch to the state the app is already in is a repeat
 * (say, a logout fired by each of several requests that failed at once), and is swallowed.
 */
class SwitchableEventsManager {
    private val switches = listOf(
        CoreEvents.Login::class.java to CoreEvents.Logout::class.java,
        CoreEvents.ApplicationOpened::class.java to CoreEvents.ApplicationClosed::class.java
    )
    /**
     * Keyed by the pair's index in switches; holds the class of the last event of that pair that
     * got through.
     */
    private val states = HashMap<Int, Class<*>>()

    /**
     * Returns true when the event is a repeat and must not reach the listeners; otherwise records
     * the state it switches to.
     */
    fun handleIfSwitchable(event: AppEvent): Boolean {
        // Matching is by exact class, so a subclass of a listed event is treated as not
        // switchable.
        val index = switches.indexOfFirst { event.javaClass == it.first || event.javaClass == it.second }
        if (index < 0) {
            return false
        }
        // Example: Logout then Logout returns false, then true; Logout, Login, Logout all return
        // false. A pair's first event is never a repeat.
        if (states[index] == event.javaClass) {
            return true
        }
        states[index] = event.javaClass
        return false
    }
}
