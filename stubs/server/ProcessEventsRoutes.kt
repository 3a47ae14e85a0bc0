// Stand-in of the company REST server (not the real server): viewed ("is new") events and likes.
package com.elberex.stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * PUT process/events `{"events": [{"type", "entity_id", "entity_type"}]}` records what the caller
 * viewed; POST {entity_type}/likes `{"likes": [{"id", "like"}]}` sets the caller's like of each
 * entity. Both answer the number of records taken. Later reads use them (see [isNew], [like]).
 */
class ProcessEventsRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("PUT", "process/events", auth = true) { call ->
            val events = call.bodyObject().getAsJsonArray("events") ?: throw IllegalArgumentException("events are required")
            events.forEach { element ->
                val event = element.asJsonObject
                store.add(EVENTS, JsonObject().apply {
                    addProperty("user_id", call.session.userId)
                    addProperty("type", event.string("type") ?: throw IllegalArgumentException("type is required"))
                    addProperty("entity_id", event.int("entity_id") ?: throw IllegalArgumentException("entity_id is required"))
                    addProperty("entity_type", event.string("entity_type") ?: throw IllegalArgumentException("entity_type is required"))
                })
            }
            StubReply.ok(JsonPrimitive(events.size()))
        },
        StubRoute("POST", "{entity_type}/likes", auth = true) { call ->
            val type = call.path.getValue("entity_type")
            val likes = call.bodyObject().getAsJsonArray("likes") ?: throw IllegalArgumentException("likes are required")
            likes.forEach { element ->
                val id = element.asJsonObject.int("id") ?: throw IllegalArgumentException("id is required")
                val value = element.asJsonObject.int("like") ?: throw IllegalArgumentException("like is required")
                store.remove(LIKES) { it.int("user_id") == call.session.userId && it.string("entity_type") == type && it.int("entity_id") == id }
                store.add(LIKES, JsonObject().apply {
                    addProperty("user_id", call.session.userId)
                    addProperty("entity_type", type)
                    addProperty("entity_id", id)
                    addProperty("like", value)
                })
            }
            StubReply.ok(JsonPrimitive(likes.size()))
        }
    )

    companion object {
        const val EVENTS = "process_events"
        const val LIKES = "likes"

        /** 1 until [userId] has sent a "MaterialView" event of the entity, then 0. */
        fun isNew(store: StubStore, userId: Int, entityType: String, entityId: Int): Int =
            if (store.find(EVENTS) {
                    it.int("user_id") == userId && it.string("type") == "MaterialView" &&
                        it.string("entity_type") == entityType && it.int("entity_id") == entityId
                } == null) 1 else 0

        /** The like [userId] last set on the entity, 0 when none. */
        fun like(store: StubStore, userId: Int, entityType: String, entityId: Int): Int =
            store.find(LIKES) {
                it.int("user_id") == userId && it.string("entity_type") == entityType && it.int("entity_id") == entityId
            }?.int("like") ?: 0
    }
}
