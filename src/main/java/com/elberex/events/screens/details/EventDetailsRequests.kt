/*
 * Suspend helpers for the details presenter: each forwards one request for the current event to
 * the presenter's interactor, so the presenter's coroutines call them in place of the interactor.
 * As extensions, they reach only what getInteractor() exposes.
 */
package com.elberex.events.screens.details

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.services.events.EventDto
import com.elberex.core.services.events.ZoomConfigResponse
import kotlinx.coroutines.yield

/** The Zoom configuration of the event of [args]. */
internal suspend fun EventDetailsPresenter.configResponse(args: EventDetailsArguments): BaseElberexBean<ZoomConfigResponse, Any> =
    getInteractor().getZoomConfig(args.id)

/** The event of [args] from the server (cached, marked seen); null when the server has none. */
internal suspend fun EventDetailsPresenter.eventResponse(args: EventDetailsArguments): EventDto? =
    getInteractor().getEventFromNetwork(args.id)

/** Saves the favorite mark of [event]. */
internal suspend fun EventDetailsPresenter.saveFavorite(event: EventDto) {
    // Sends the favorite value the event holds now; this helper changes nothing on the event
    // itself.
    getInteractor().setFavorite(event)
}

/** Lets the progress show before the meeting opens (the conference needs no preparation here). */
internal suspend fun EventDetailsPresenter.asyncBlockCoroutine() {
    // yield suspends once, so other coroutines on the same dispatcher, such as the one showing
    // progress, can run before the caller goes on.
    yield()
}
