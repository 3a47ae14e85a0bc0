/*
 * Tab names that links and the router use as path segments.
 */
package com.elberex.events.deeplinks

/** A tab of the events module; [segment] names it in the module's links. */
enum class EventCategory(val segment: String) {
    SCHEDULED("scheduled")
}
