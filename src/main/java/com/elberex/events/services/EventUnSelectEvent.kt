package com.elberex.events.services

import com.elberex.core.events.AppEvent

/** The selected event is no longer in the list: the details pane (tablets) shows none. */
class EventUnSelectEvent : AppEvent()
