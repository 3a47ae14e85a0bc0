// Stand-in of the company REST server (not the real server): the users' learning results and KPI.
package com.elberex.stubserver

import com.google.gson.JsonObject

/**
 * GET results/materials: the caller's "results" groups ({"user_id", "module_id", "title", "items":
 * [{"id", "title", "type", "status", "points", "max_points", "complete_date"}]}), only the items of
 * query "type" and the groups of "module_id" when given; groups left without items are dropped.
 * GET results/kpi: the caller's "kpi" points ({"user_id", "id", "name", "points", "date", "link"}).
 */
class ResultsRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "results/materials", auth = true) { call ->
            val type = call.query["type"]?.firstOrNull()
            val moduleId = call.queryInt("module_id")
            StubReply.ok(
                store.list("results")
                    .filter { it.int("user_id") == call.session.userId && (moduleId == null || it.int("module_id") == moduleId) }
                    .map { group ->
                        JsonObject().apply {
                            addProperty("id", group.int("module_id"))
                            addProperty("title", group.string("title"))
                            add("items", group.getAsJsonArray("items").map { it.asJsonObject }
                                .filter { type == null || it.string("type") == type }.toJsonArray())
                        }
                    }
                    .filter { it.getAsJsonArray("items").size() > 0 }
                    .toJsonArray()
            )
        },
        StubRoute("GET", "results/kpi", auth = true) { call ->
            StubReply.ok(store.list("kpi").filter { it.int("user_id") == call.session.userId }.map { it.without("user_id") }.toJsonArray())
        }
    )
}
