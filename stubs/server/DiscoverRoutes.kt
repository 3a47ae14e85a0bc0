// Stand-in of the company REST server (not the real server): the discover feed.
package com.elberex.stubserver

import com.google.gson.JsonObject

/**
 * The data file's "discover_categories" ({"id", "name"}) and "discovers" ({"id", "category_id",
 * "name", "description", "video", "video_hd", "image", "tags", "views", "comments", "date"}). Each
 * material is answered with its "likes" (the users' likes of entity type "discover", see
 * [ProcessEventsRoutes]) and the caller's "is_liked". GET discovers: a category's materials whose
 * name holds "query" (any case), by "sort" ("date", "rating": likes, "popular": views; else as
 * listed).
 */
class DiscoverRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "discovers/categories", auth = true) { StubReply.ok(store.list("discover_categories").toJsonArray()) },
        StubRoute("GET", "discovers", auth = true) { call ->
            val categoryId = call.queryInt("category_id")
            val query = call.query["query"]?.firstOrNull().orEmpty()
            val found = store.list("discovers")
                .filter { categoryId == null || it.int("category_id") == categoryId }
                .filter { it.string("name").orEmpty().contains(query, ignoreCase = true) }
                .map { withLikes(it, call.session.userId) }
            val sorted = when (call.query["sort"]?.firstOrNull()) {
                "date" -> found.sortedByDescending { it.int("date") ?: 0 }
                "rating" -> found.sortedByDescending { it.int("likes") ?: 0 }
                "popular" -> found.sortedByDescending { it.int("views") ?: 0 }
                else -> found
            }
            StubReply.ok(sorted.toJsonArray())
        },
        StubRoute("GET", "discovers/{id}", auth = true) { call ->
            val id = call.path.getValue("id").toInt()
            val found = store.find("discovers") { it.int("id") == id } ?: return@StubRoute StubReply.fail(404, "No such material")
            StubReply.ok(withLikes(found, call.session.userId))
        }
    )

    private fun withLikes(material: JsonObject, userId: Int): JsonObject = material.deepCopy().apply {
        val id = material.int("id") ?: 0
        addProperty("likes", store.list(ProcessEventsRoutes.LIKES).count {
            it.string("entity_type") == "discover" && it.int("entity_id") == id && it.int("like") == 1
        })
        addProperty("is_liked", ProcessEventsRoutes.like(store, userId, "discover", id) == 1)
    }
}
