package com.elberex.core.services.events

/** One event as the server answers a sign-up or sign-off. */
class EventResponse(val event: EventDto)
