package com.elberex.events.services

import com.elberex.core.events.AppEvent
import com.elberex.core.services.events.EventDto

/** [event] changed; [refreshView]: the details screen shows it again (else only the list does). */
class EventUpdateListEvent(val event: EventDto, val refreshView: Boolean) : AppEvent()
