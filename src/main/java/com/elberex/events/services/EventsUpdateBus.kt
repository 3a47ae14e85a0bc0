package com.elberex.events.services

import android.content.Context
import com.elberex.core.events.AndroidAppEventBus
import javax.inject.Inject
import javax.inject.Singleton

/** The events module's own bus: list rows and the details screen tell each other of changed events. */
@Singleton
class EventsUpdateBus @Inject constructor(context: Context) : AndroidAppEventBus(context)
