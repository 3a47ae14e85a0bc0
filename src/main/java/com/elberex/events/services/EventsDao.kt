/*
 * Database provider named "events" at schema version 12, a singleton built with the application
 * context and registering only EventDto as its table.
 */
package com.elberex.events.services

import android.content.Context

import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.core.services.events.EventDto
import com.elberex.screens.android.di.AppContext

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventsDao @Inject constructor(
    @AppContext context: Context
) : BaseDaoProvider(context, "events", null, 12) {

    override fun getTables(): Array<Class<*>> {
        return arrayOf(EventDto::class.java)
    }

}
