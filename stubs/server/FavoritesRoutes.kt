// Stand-in of the company REST server (not the real server): the user's favourites.
package com.elberex.stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * GET favorites: the caller's favourites ("favorites" of the data file, by "user_id"), latest
 * first. POST favorites {"favorites": [{"entity_type", "entity_id", "favorite": 1|0}]}: marks or
 * unmarks each entity; a newly marked learning item, task or event of the data file takes its
 * name, image and module from there, an event its start (a favourite's start_date is in
 * milliseconds). Answers 1.
 */
class FavoritesRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "favorites", auth = true) { call ->
            StubReply.ok(store.list(FAVORITES).filter { it.int("user_id") == call.session.userId }
                .sortedByDescending { it.get("created_at")?.asLong ?: 0 }
                .map { it.without("user_id") }.toJsonArray())
        },
        StubRoute("POST", "favorites", auth = true) { call ->
            val userId = call.session.userId
            call.bodyObject().getAsJsonArray("favorites")?.forEach { element ->
                val change = element.asJsonObject
                val type = change.string("entity_type") ?: throw IllegalArgumentException("entity_type is required")
                val id = change.int("entity_id") ?: throw IllegalArgumentException("entity_id is required")
                val marked = store.find(FAVORITES) { it.int("user_id") == userId && it.string("entity_type") == type && it.int("entity_id") == id }
                if (change.int("favorite") == 1) {
                    if (marked == null) store.add(FAVORITES, describe(type, id).apply {
                        addProperty("user_id", userId)
                        addProperty("created_at", System.currentTimeMillis() / 1000)
                    })
                } else {
                    store.remove(FAVORITES) { it === marked }
                }
            }
            StubReply.ok(JsonPrimitive(1))
        }
    )

    /** The favourite of entity [type] [id], described from the data file where it holds the entity. */
    private fun describe(type: String, id: Int): JsonObject {
        val entity = when (type) {
            "learning_program", "learning_track" ->
                store.find("learning_items") { it.int("entity_id") == id && it.string("entity_type")?.startsWith(type) == true }
            "task" -> store.find("tasks") { it.int("id") == id }
            "event" -> store.find("events") { it.int("id") == id }
            else -> null
        }
        return JsonObject().apply {
            addProperty("entity_type", type)
            addProperty("entity_id", id)
            addProperty("name", entity?.string("name").orEmpty())
            entity?.get("image")?.takeIf { it.isJsonObject }?.let { add("image", it) }
            entity?.int("module_id")?.let { addProperty("module_id", it) }
            entity?.string("module_name")?.let { addProperty("module_name", it) }
            if (type == "event") entity?.get("start_date")?.let { addProperty("start_date", it.asLong * 1000) }
        }
    }

    companion object {
        const val FAVORITES = "favorites"
    }
}
