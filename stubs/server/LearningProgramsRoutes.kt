// Stand-in of the company REST server (not the real server): learning items (programs and tracks),
// their categories, tags, the caller's statistics, track nodes and material statistics.
package com.elberex.stubserver

import com.google.gson.JsonObject

/**
 * The data file's "learning_items" (each with "module_id" and "learning_item_id", e.g.
 * "learning_programs_1"), "learning_item_statistics" (per "user_id"), "lp_categories", "lp_tags" and
 * "learning_nodes" (per track "track_id"):
 * - GET categories?module_id=M&type=T, GET tags?module_id=M
 * - GET learning_items/updates?module_id=M&page&limit: `{"learning_items": [{learning_item_id, updated_at}], "meta"}`
 * - POST learning_items?module_id=M&page&limit, body {"ids": [...]}: the items of those ids, paged
 * - GET learning_items/statistics/updates, POST learning_items/statistics: the same for the caller's statistics
 * - GET learning_items/{id}/nodes: `{"nodes"}` of track {id}, each with the caller's "is_available"
 *   (in order, a node is open once the nodes before it are completed)
 * - GET learning_items/{id}/next_node: the first node the caller has not completed, and the track's status
 *   (the caller's statistic of the track, else worked out from the nodes)
 * - POST learning_programs/statistics?module_id=M, body [material statistics]: stored for the caller
 *   ("lp_material_statistics", one per material), answered as stored
 */
class LearningProgramsRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "categories", auth = true) { call ->
            val module = call.queryInt("module_id")
            val type = call.query["type"]?.firstOrNull()
            val list = store.list("lp_categories").filter { it.int("module_id") == module && (type == null || it.string("type") == type) }
            StubReply.ok(JsonObject().apply { add("categories", list.map { it.without("module_id", "type") }.toJsonArray()) })
        },
        StubRoute("GET", "tags", auth = true) { call ->
            val module = call.queryInt("module_id")
            val list = store.list("lp_tags").filter { it.int("module_id") == module }
            StubReply.ok(JsonObject().apply { add("tags", list.map { it.without("module_id") }.toJsonArray()) })
        },
        StubRoute("GET", "learning_items/updates", auth = true) { call ->
            paged(items(call).map { updateOf(it) }, call)
        },
        StubRoute("POST", "learning_items", auth = true) { call ->
            val ids = ids(call)
            paged(items(call).filter { it.string("learning_item_id") in ids }, call)
        },
        StubRoute("GET", "learning_items/statistics/updates", auth = true) { call ->
            paged(statistics(call).map { updateOf(it) }, call)
        },
        StubRoute("POST", "learning_items/statistics", auth = true) { call ->
            val ids = ids(call)
            paged(statistics(call).filter { it.string("learning_item_id") in ids }.map { it.without("user_id", "module_id") }, call)
        },
        StubRoute("GET", "learning_items/{id}/nodes", auth = true) { call ->
            val nodes = nodes(call.path.getValue("id"), call.session.userId)
            StubReply.ok(JsonObject().apply { add("nodes", nodes.toJsonArray()) })
        },
        StubRoute("GET", "learning_items/{id}/next_node", auth = true) { call ->
            val trackId = call.path.getValue("id")
            val nodes = nodes(trackId, call.session.userId)
            val current = nodes.firstOrNull { statusOf(call.session.userId, itemId(it)) != "completed" }
            StubReply.ok(JsonObject().apply {
                add("current_node", current)
                add("next_node_availability", JsonObject().apply { addProperty("available", current != null) })
                add("track_stat", JsonObject().apply {
                    addProperty("status", statusOf(call.session.userId, trackId) ?: when {
                        nodes.isNotEmpty() && current == null -> "completed"
                        nodes.any { statusOf(call.session.userId, itemId(it)) != null } -> "in_progress"
                        else -> "appointed"
                    })
                })
            })
        },
        StubRoute("POST", "learning_programs/statistics", auth = true) { call ->
            val sent = call.body?.takeIf { it.isJsonArray }?.asJsonArray
                ?: throw IllegalArgumentException("A JSON array body is expected")
            val stored = sent.map { element ->
                val statistic = element.asJsonObject.deepCopy()
                val materialId = statistic.int("material_id") ?: throw IllegalArgumentException("material_id is required")
                store.remove(MATERIAL_STATISTICS) { it.int("user_id") == call.session.userId && it.int("material_id") == materialId }
                store.add(MATERIAL_STATISTICS, statistic.deepCopy().apply { addProperty("user_id", call.session.userId) })
                statistic
            }
            StubReply.ok(stored.toJsonArray())
        },
    )

    private fun items(call: StubCall): List<JsonObject> {
        val module = call.queryInt("module_id")
        return store.list("learning_items").filter { it.int("module_id") == module }
    }

    private fun statistics(call: StubCall): List<JsonObject> {
        val module = call.queryInt("module_id")
        return store.list("learning_item_statistics")
            .filter { it.int("user_id") == call.session.userId && it.int("module_id") == module }
    }

    private fun ids(call: StubCall): Set<String> =
        call.bodyObject().getAsJsonArray("ids")?.map { it.asString }?.toSet().orEmpty()

    private fun updateOf(item: JsonObject) = JsonObject().apply {
        addProperty("learning_item_id", item.string("learning_item_id"))
        addProperty("updated_at", item.int("updated_at") ?: 0)
    }

    private fun paged(items: List<JsonObject>, call: StubCall): StubReply {
        val (slice, meta) = page(items, call.queryInt("page") ?: 1, call.queryInt("limit") ?: 20)
        return StubReply.ok(JsonObject().apply {
            add("learning_items", slice)
            add("meta", meta)
        })
    }

    /** The nodes of track [trackId] (a learning item id) in order, each open once the ones before it are completed. */
    private fun nodes(trackId: String, userId: Int): List<JsonObject> {
        var open = true
        return store.list("learning_nodes").filter { it.string("track_id") == trackId }
            .sortedBy { it.int("order") ?: 0 }
            .map { node ->
                node.without("track_id").apply {
                    addProperty("is_available", open)
                    if (statusOf(userId, itemId(node)) != "completed") open = false
                }
            }
    }

    private fun itemId(node: JsonObject): String {
        val type = when (node.string("entity_type")) {
            "learning_program" -> "learning_programs"
            "learning_track" -> "trajectory"
            else -> node.string("entity_type")
        }
        return "${type}_${node.int("entity_id")}"
    }

    private fun statusOf(userId: Int, itemId: String): String? =
        store.find("learning_item_statistics") { it.int("user_id") == userId && it.string("learning_item_id") == itemId }
            ?.string("status")

    companion object {
        const val MATERIAL_STATISTICS = "lp_material_statistics"
    }
}
