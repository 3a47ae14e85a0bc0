package com.elberex.core.services.events

import com.elberex.core.services.MetaOffsetDto

/** A page of events and its paging ("meta"). */
class EventsResponse(val events: List<EventDto>, val meta: MetaOffsetDto)
