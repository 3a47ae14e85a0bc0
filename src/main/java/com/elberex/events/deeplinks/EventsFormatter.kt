/*
 * Builds the company web link of an event from its id alone, e.g. eventId 12 gives "events/12".
 */
package com.elberex.events.deeplinks

import com.elberex.parser.createCompanyWebUrl

/**
 * Writes the web link of an event, "events/{eventId}", which [EventsUrlConverter] reads back.
 */
class EventsFormatter {
    fun formatWebUrl(args: EventsFormatterArguments): String =
        createCompanyWebUrl(EventsUrlConverter.TYPE, args.eventId.toString())
}
