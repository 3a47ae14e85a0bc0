/*
 * Routes the events module: start builds the home from a link, and the other methods push the
 * details or PDF screen or hand a url to navigation.
 */
package com.elberex.events

import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.data.api.PdfSettingsBean
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.events.deeplinks.EventCategory
import com.elberex.events.screens.details.EventDetailsArguments
import com.elberex.events.screens.details.EventDetailsScreen
import com.elberex.events.screens.home.DeeplinkEventsArguments
import com.elberex.events.screens.home.EventsHomeScreen
import com.elberex.events.screens.home.TabEventsArguments
import com.elberex.events.screens.pdf.PdfArguments
import com.elberex.events.screens.pdf.PdfScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The events module (type "events"): the home tabs first; a link "<tab>/<eventId>" (e.g.
 * "scheduled/12") opens that tab and the event's details.
 */
class EventsRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    override fun start(deeplink: Deeplink?) {
        // The first segment names the tab; with no link or no segment, the scheduled tab opens.
        val tab = deeplink?.nextSegmentOrNull ?: EventCategory.SCHEDULED.segment
        // The second read gives the next segment; a missing or non-numeric one, e.g.
        // "scheduled/abc", leaves eventId null and opens only the tab.
        val eventId = deeplink?.nextSegmentOrNull?.toIntOrNull()
        // For "scheduled/12" the home gets tab "scheduled" and id 12, so its list can select the
        // event; the home is set as root before the details are pushed over it.
        setRoot(EventsHomeScreen::class.java, TabEventsArguments(tab, eventId?.let { DeeplinkEventsArguments(it) }))
        eventId?.let { startDetailsScreen(it) }
    }

    fun startDetailsScreen(id: Int) {
        forward(EventDetailsScreen::class.java, EventDetailsArguments(id))
    }

    fun startPdfScreen(file: ApiFile, settings: PdfSettingsBean?) {
        forward(PdfScreen::class.java, PdfArguments(file, settings))
    }

    fun openLink(url: String) {
        navigate(Navigation.Url(url))
    }

    /**
     * The link goes out through the share navigation that toShareLink builds.
     */
    fun shareLink(link: String) {
        navigate(toShareLink(link))
    }
}
