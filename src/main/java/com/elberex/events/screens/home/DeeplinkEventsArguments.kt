package com.elberex.events.screens.home

import com.elberex.screens.ScreenArguments

/** A list opened by a link to the event [id]: it scrolls to the event and selects it. */
class DeeplinkEventsArguments(val id: Int) : ScreenArguments
