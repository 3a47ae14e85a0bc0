package com.elberex.events.services

import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The seen events still to report to the server (see [EventIsNew]). */
@Singleton
class EventsIsNewProvider @Inject constructor(dao: EventsIsNewDao) : DaoExtender<Int, EventIsNew>(dao, EventIsNew::class.java)
