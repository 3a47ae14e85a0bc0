/*
 * Sends the ids of every stored EventIsNew row in one dropIsNew request; when there are no rows,
 * nothing is sent.
 */
package com.elberex.events.services.sync

import com.elberex.core.services.events.EventsApiService
import com.elberex.events.services.EventsIsNewProvider
import javax.inject.Inject

/** Reports the seen events to the server; once it accepts them they are forgotten locally. */
class EventsStateHandler @Inject constructor(
    private val eventsApi: EventsApiService,
    private val isNewProvider: EventsIsNewProvider
) {
    fun sendIsNew() {
        val ids = isNewProvider.list.map { it.id }
        if (ids.isEmpty()) return
        // Only rows whose ids were sent are deleted, so rows added while the request was running
        // stay for the next call.
        eventsApi.dropIsNew(ids).subscribe { success, _ ->
            if (success != null && !success.isError) isNewProvider.deleteListObjects(isNewProvider.list.filter { it.id in ids })
        }
    }
}
