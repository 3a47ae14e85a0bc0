/*
 * Data for formatting an event's link: module, tab and event id.
 */
package com.elberex.events.deeplinks

class EventsFormatterArguments(val moduleId: Int, val category: EventCategory, val eventId: Int)
