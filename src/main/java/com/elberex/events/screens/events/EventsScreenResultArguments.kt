package com.elberex.events.screens.events

import com.elberex.core.services.events.EventDto
import com.elberex.screens.ResultScreenArguments

/** The event as the details screen left it, for the list's row. */
class EventsScreenResultArguments(val event: EventDto) : ResultScreenArguments()
