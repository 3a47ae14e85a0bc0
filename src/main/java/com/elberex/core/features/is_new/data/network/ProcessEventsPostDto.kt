package com.elberex.core.features.is_new.data.network

/**
 * The body of PUT process/events: the events to report.
 */
class ProcessEventsPostDto(
    val events: List<EventPostDto>
)
