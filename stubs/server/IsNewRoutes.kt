// Stand-in of the company REST server (not the real server): counts of items new to the user.
package com.elberex.stubserver

import com.google.gson.JsonObject

/**
 * GET modules/{module_id}/is_new: `{"count", "counts": {entity_type: n}}`, the module's items the
 * caller has not viewed yet (no "MaterialView" event). A module's items are the data file's
 * "module_items" `{"module_id", "entity_type", "entity_id"}` and, for a "messages" module, the
 * company's messages.
 */
class IsNewRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "modules/{module_id}/is_new", auth = true) { call ->
            val moduleId = call.path.getValue("module_id").toIntOrNull()
            val module = store.find("companies") { it.int("id") == call.session.companyId }
                ?.getAsJsonObject("configuration")?.getAsJsonArray("modules")
                ?.map { it.asJsonObject }?.find { it.int("id") == moduleId }
                ?: return@StubRoute StubReply.fail(1006, "Module unavailable")
            val items = store.list("module_items").filter { it.int("module_id") == moduleId }
                .map { it.string("entity_type")!! to it.int("entity_id")!! } +
                (if (module.string("type") == "messages") {
                    MessagesRoutes.decorated(store, call.session).map { "message" to it.int("id")!! }
                } else emptyList())
            val counts = items.filter { (type, id) -> ProcessEventsRoutes.isNew(store, call.session.userId, type, id) == 1 }
                .groupingBy { it.first }.eachCount()
            StubReply.ok(JsonObject().apply {
                addProperty("count", counts.values.sum())
                add("counts", JsonObject().apply { counts.forEach { (type, n) -> addProperty(type, n) } })
            })
        }
    )
}
