/*
 * Keeps a queue of message ids shared between add and send, guarded by a lock on the queue itself.
 * The network call and the store updates run outside the lock.
 */
package com.elberex.message_chat.service

import com.elberex.core.features.is_new.data.network.EntityEventsApi
import com.elberex.core.features.is_new.data.network.EventPostDto
import com.elberex.core.features.is_new.data.network.ProcessEventsPostDto
import com.elberex.core.providers.admin_channel.MessagesProvider
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reports admin-channel messages as read: [add] collects ids, [send] tells the server they were
 * viewed and marks the stored messages read. Ids stay queued when sending fails.
 */
@Singleton
class MessagesIsNewService @Inject constructor(
    private val api: EntityEventsApi,
    private val messagesProvider: MessagesProvider
) {
    /**
     * Keeps ids in insertion order and ignores repeated ids.
     */
    private val queue = linkedSetOf<Int>()

    fun add(vararg ids: Int) {
        synchronized(queue) { queue.addAll(ids.toList()) }
    }

    suspend fun send() {
        // Sends a snapshot of the queue. Ids added while the request is in flight stay queued for
        // the next send.
        val ids = synchronized(queue) { queue.toList() }
        if (ids.isEmpty()) return
        // One view event is sent for each id, all in a single request. If the request throws, the
        // removal below never runs.
        api.sendEvents(ProcessEventsPostDto(ids.map { EventPostDto(EventPostDto.TypeView, it, EventPostDto.EntityTypeMessage) }))
        // Removes only the ids that were sent.
        synchronized(queue) { queue.removeAll(ids.toSet()) }
        // Ids the provider does not have are skipped; every stored message is saved back with
        // isNew cleared.
        ids.mapNotNull { messagesProvider.getObject(it) }.forEach {
            it.isNew = false
            messagesProvider.addObject(it)
        }
    }
}
