package com.elberex.events.screens.details

import com.elberex.screens.ScreenArguments

/** The details of the event [id]. */
class EventDetailsArguments(val id: Int) : ScreenArguments
