// Stand-in of the company REST server (not the real server): the users' rating details.
package com.elberex.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * GET achievements/users/{id}: the user's place among the users of "rating_points" ({"user_id",
 * "points"}; by points, highest first), what the points came from (the user's "rating_details":
 * {"user_id", "tasks", "answers", "events", "materials"}), the badges the user got (as awarded) with
 * their categories, and the user's "kpi". Answered whole, not in the envelope, as the app reads it.
 * The user comes with their avatar's url.
 */
class RatingRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "achievements/users/{id}", auth = true) { call ->
            val userId = call.path.getValue("id").toInt()
            val user = store.user(userId) ?: return@StubRoute StubReply.fail(404, "No such user")
            val ranking = store.list("rating_points").sortedByDescending { it.int("points") ?: 0 }
            val index = ranking.indexOfFirst { it.int("user_id") == userId }
            val details = store.find("rating_details") { it.int("user_id") == userId } ?: JsonObject()
            val badgeIds = store.list("user_badges").filter { it.int("user_id") == userId }.map { it.int("badge_id") }
            val badges = store.list("badges").filter { it.int("id") in badgeIds }
                .map { it.deepCopy().apply { addProperty("is_awarded", true) } }
            val categoryIds = badges.map { it.int("category_id") }.toSet()
            StubReply.ok(JsonObject().apply {
                add("user", JsonObject().apply {
                    addProperty("id", userId)
                    addProperty("name", listOfNotNull(user.string("firstname"), user.string("lastname")).joinToString(" "))
                    addProperty("place", if (index < 0) 0 else index + 1)
                    addProperty("points", ranking.getOrNull(index)?.int("points") ?: 0)
                    addProperty("avatar", user.getAsJsonObject("avatar")?.string("url"))
                })
                listOf("tasks", "answers", "events", "materials").forEach { add(it, details.get(it) ?: JsonArray()) }
                add("badges", badges.toJsonArray())
                add("categories", store.list("badge_categories").filter { it.int("id") in categoryIds }.toJsonArray())
                add("kpi", store.list("kpi").filter { it.int("user_id") == userId }.map { it.without("user_id") }.toJsonArray())
            })
        }
    )
}
