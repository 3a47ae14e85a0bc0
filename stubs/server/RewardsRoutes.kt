// Stand-in of the company REST server (not the real server): badges (rewards) and their categories.
package com.elberex.stubserver

import com.google.gson.JsonObject

/**
 * The data file's "badges" ({"id", "name", "category_id", "scores"}), "badge_categories" ({"id",
 * "name"}) and "user_badges" ({"user_id", "badge_id", "manager_id"}, the badges users got). Each
 * answer is {"badges": [...], "categories": [...]} with the categories of the badges listed.
 */
class RewardsRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "rewards", auth = true) { StubReply.ok(rewards(store.list("badges"))) },
        StubRoute("GET", "users/{user_id}/rewards/rating", auth = true) { call ->
            StubReply.ok(rewards(given(call.path.getValue("user_id").toInt(), null)))
        },
        StubRoute("GET", "users/{user_id}/rewards", auth = true) { call ->
            val managerId = call.queryInt("manager_id") ?: throw IllegalArgumentException("manager_id is required")
            StubReply.ok(rewards(given(call.path.getValue("user_id").toInt(), managerId)))
        },
        StubRoute("GET", "users/{user_id}/rewards/assign", auth = true) { StubReply.ok(rewards(store.list("badges"))) }
    )

    /** The badges [userId] got (from [managerId] when it is given). */
    private fun given(userId: Int, managerId: Int?): List<JsonObject> {
        val ids = store.list("user_badges")
            .filter { it.int("user_id") == userId && (managerId == null || it.int("manager_id") == managerId) }
            .map { it.int("badge_id") }
        return store.list("badges").filter { it.int("id") in ids }
    }

    private fun rewards(badges: List<JsonObject>) = JsonObject().apply {
        val categoryIds = badges.map { it.int("category_id") }.toSet()
        add("badges", badges.toJsonArray())
        add("categories", store.list("badge_categories").filter { it.int("id") in categoryIds }.toJsonArray())
    }
}
