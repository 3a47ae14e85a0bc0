/*
 * Opens the device database "events_is_new" at version 1 with EventIsNew as its only table;
 * EventsIsNewProvider reads and writes those rows through this provider.
 */
package com.elberex.events.services

import android.content.Context
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/** The database "events_is_new": the seen events still to report ([EventIsNew]). */
@Singleton
class EventsIsNewDao @Inject constructor(@AppContext context: Context) : BaseDaoProvider(context, "events_is_new", null, 1) {
    override fun getTables(): Array<Class<*>> = arrayOf(EventIsNew::class.java)
}
