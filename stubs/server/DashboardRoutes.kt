// Stand-in of the company REST server (not the real server): the dashboard's widgets and likes.
package com.elberex.stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * GET profile/widgets: the caller's profile and the data file's "dashboard_widgets" of the
 * caller (by "user_id"), in their order; a "favorites" widget holds the caller's favourites as
 * they are now (latest first).
 * POST likes {"likes": [{"id", "like"}]}: keeps the caller's like (1) or its removal (0) of each
 * material in "likes"; answers 1.
 */
class DashboardRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "profile/widgets", auth = true) { call ->
            val user = store.user(call.session.userId) ?: return@StubRoute StubReply.fail(3002, "User not found")
            val widgets = store.list(WIDGETS).filter { it.int("user_id") == user.int("id") }
                .sortedBy { it.int("order") ?: 0 }
                .map { widget ->
                    widget.without("user_id").apply {
                        if (string("type") == "favorites") add("data", JsonObject().apply { add("favorites", favorites(user.int("id"))) })
                    }
                }
            StubReply.ok(JsonObject().apply {
                add("profile", AuthRoutes.profile(user, withGroups = false))
                add("widgets", widgets.toJsonArray())
            })
        },
        StubRoute("POST", "likes", auth = true) { call ->
            call.bodyObject().getAsJsonArray("likes")?.forEach { element ->
                val like = element.asJsonObject
                val id = like.int("id") ?: return@forEach
                store.remove(LIKES) { it.int("id") == id && it.int("user_id") == call.session.userId }
                if (like.int("like") == 1) {
                    store.add(LIKES, JsonObject().apply {
                        addProperty("id", id)
                        addProperty("user_id", call.session.userId)
                    })
                }
            }
            StubReply.ok(JsonPrimitive(1))
        }
    )

    /** The favourites of user [userId] as the favourites widget lists them. */
    private fun favorites(userId: Int?) = store.list(FavoritesRoutes.FAVORITES).filter { it.int("user_id") == userId }
        .sortedByDescending { it.get("created_at")?.asLong ?: 0 }
        .map { favorite ->
            JsonObject().apply {
                addProperty("id", favorite.int("entity_id"))
                addProperty("type", favorite.string("entity_type"))
                favorite.int("module_id")?.let { addProperty("module_id", it) }
                addProperty("name", favorite.string("name"))
                favorite.get("image")?.let { add("image", it) }
                favorite.int("category_id")?.let { addProperty("parent_id", it) }
            }
        }.toJsonArray()

    companion object {
        const val WIDGETS = "dashboard_widgets"
        const val LIKES = "likes"
    }
}
