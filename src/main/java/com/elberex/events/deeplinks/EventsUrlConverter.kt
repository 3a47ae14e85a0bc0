/*
 * Turns an event link into the module's own link with the module id and tab, for the router to
 * open.
 */
package com.elberex.events.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * The events module: "events/{eventId}" opens that event in the scheduled tab.
 */
class EventsUrlConverter : UrlConverter(TYPE) {
    companion object {
        const val TYPE = "events"
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        // Only the type and a number, e.g. "/events/12", are converted; any other path gives null.
        if (!url.like("/$TYPE/{int}")) return null
        // With no events module configured there is nothing to open, so null.
        val moduleId = supportConfiguration?.id ?: return null
        return Url(webUrl).apply {
            // With module id 5, "/events/12" becomes the web url plus type, "5", "scheduled",
            // "12".
            addPathSegments(type, moduleId.toString(), EventCategory.SCHEDULED.segment, url.pathSegments[1])
        }
    }
}
