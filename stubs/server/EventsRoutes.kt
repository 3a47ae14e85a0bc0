// Stand-in of the company REST server (not the real server): events and plans.
package com.elberex.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * The caller's company's "events" of the data file (without_date 1: plans), each with the caller's
 * "user_status" (0 until the caller signs up; 2 going, 1 under consideration when the event needs
 * visit confirmation), "is_new" (1 until the caller reports it viewed), "is_limit_reached" and
 * "is_favorite" 0. Dates are in seconds.
 * - GET events?scope=S&filters[]=F&offset=O&limit=L&name=N: `{"events", "meta": {"pagination":
 *   {"total_count", "limit", "offset"}, "news_count"}}`, by start date. Scopes: "events" (dated),
 *   "plans", "my_events" (dated, signed up), "all". Filters: 1 compulsory, 2 optional (visit_type),
 *   3 online, 4 offline, 5 Zoom (type 2, 1, 3); a group with none given is not filtered. Offset
 *   0 and limit 20 unless given; limit 0 gives the paging only. news_count: the new ones of the scope.
 * - GET events/{id}: `{"events": [event], "meta"}`
 * - POST events/{id}/join, POST events/{id}/leave: `{"event"}`; errors 9000 no places left, 9001
 *   already signed up, 9002 registration closed, 9003 not signed up
 * - PUT events/viewed `[ids]`: the caller viewed them; answers the number taken
 * - GET events/{id}/zoom: `{"configuration"}` from the event's "zoom" (url, is_host, meeting_id, password)
 */
class EventsRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "events", auth = true) { call -> list(call) },
        StubRoute("PUT", "events/viewed", auth = true) { call ->
            val ids = call.body?.takeIf { it.isJsonArray }?.asJsonArray ?: throw IllegalArgumentException("A JSON array of ids is expected")
            ids.forEach { id ->
                if (!viewed(call.session.userId, id.asInt)) {
                    store.add(VIEWED, JsonObject().apply {
                        addProperty("user_id", call.session.userId)
                        addProperty("event_id", id.asInt)
                    })
                }
            }
            StubReply.ok(JsonPrimitive(ids.size()))
        },
        StubRoute("GET", "events/{id}", auth = true) { call ->
            val event = event(call) ?: return@StubRoute notFound()
            StubReply.ok(JsonObject().apply {
                add("events", JsonArray().apply { add(event) })
                add("meta", meta(1, 1, 0, event.int("is_new") ?: 0))
            })
        },
        StubRoute("POST", "events/{id}/join", auth = true) { call ->
            val event = event(call) ?: return@StubRoute notFound()
            val now = System.currentTimeMillis() / 1000
            when {
                event.int("user_status") != 0 -> StubReply.fail(9001, "The user is already in the event")
                event.int("is_limit_reached") == 1 -> StubReply.fail(9000, "The participants limit is exceeded")
                (event.int("register_end_date") ?: 0) in 1 until now -> StubReply.fail(9002, "Registration is already closed")
                else -> {
                    store.add(PARTICIPANTS, JsonObject().apply {
                        addProperty("user_id", call.session.userId)
                        addProperty("event_id", event.int("id"))
                        addProperty("status", if (event.int("confirm_visit") == 1) 1 else 2)
                    })
                    StubReply.ok(JsonObject().apply { add("event", event(call)) })
                }
            }
        },
        StubRoute("POST", "events/{id}/leave", auth = true) { call ->
            val event = event(call) ?: return@StubRoute notFound()
            if (event.int("user_status") == 0) return@StubRoute StubReply.fail(9003, "The user does not participate")
            store.remove(PARTICIPANTS) { it.int("user_id") == call.session.userId && it.int("event_id") == event.int("id") }
            StubReply.ok(JsonObject().apply { add("event", event(call)) })
        },
        StubRoute("GET", "events/{id}/zoom", auth = true) { call ->
            val event = event(call) ?: return@StubRoute notFound()
            StubReply.ok(JsonObject().apply { add("configuration", event.get("zoom")) })
        }
    )

    private fun list(call: StubCall): StubReply {
        val scope = call.query["scope"]?.firstOrNull() ?: "all"
        val filters = call.query["filters"].orEmpty().mapNotNull { it.toIntOrNull() }
        val name = call.query["name"]?.firstOrNull()?.takeIf { it.isNotBlank() }
        val inScope = decorated(call.session).filter { event ->
            when (scope) {
                "events" -> event.int("without_date") == 0
                "plans" -> event.int("without_date") == 1
                "my_events" -> event.int("without_date") == 0 && event.int("user_status") != 0
                else -> true
            }
        }
        val visits = filters.filter { it in 1..2 }
        val formats = filters.mapNotNull { FORMATS[it] }
        val found = inScope
            .filter { visits.isEmpty() || it.int("visit_type") in visits }
            .filter { formats.isEmpty() || it.int("type") in formats }
            .filter { name == null || it.string("name").orEmpty().contains(name, ignoreCase = true) }
            .sortedBy { it.get("start_date")?.asLong ?: 0 }
        val offset = (call.queryInt("offset") ?: 0).coerceAtLeast(0)
        val limit = call.queryInt("limit") ?: DEFAULT_LIMIT
        val page = found.drop(offset).take(limit)
        return StubReply.ok(JsonObject().apply {
            add("events", page.toJsonArray())
            add("meta", meta(found.size, limit, offset, inScope.count { it.int("is_new") == 1 }))
        })
    }

    private fun meta(total: Int, limit: Int, offset: Int, newCount: Int) = JsonObject().apply {
        add("pagination", JsonObject().apply {
            addProperty("total_count", total)
            addProperty("limit", limit)
            addProperty("offset", offset)
        })
        addProperty("news_count", newCount)
    }

    private fun event(call: StubCall): JsonObject? {
        val id = call.path.getValue("id").toIntOrNull()
        return decorated(call.session).firstOrNull { it.int("id") == id }
    }

    private fun notFound() = StubReply.fail(9004, "Event not found")

    private fun viewed(userId: Int, eventId: Int) =
        store.find(VIEWED) { it.int("user_id") == userId && it.int("event_id") == eventId } != null

    private fun decorated(session: StubStore.Session): List<JsonObject> =
        store.list("events").filter { it.int("company_id") == session.companyId }.map { event ->
            val id = event.int("id")!!
            val participants = store.list(PARTICIPANTS).filter { it.int("event_id") == id }
            val max = event.int("max_participants") ?: 0
            event.without("company_id", "max_participants").apply {
                addProperty("user_status", participants.firstOrNull { it.int("user_id") == session.userId }?.int("status") ?: 0)
                addProperty("is_new", if (viewed(session.userId, id)) 0 else 1)
                addProperty("is_limit_reached", if (max > 0 && participants.size >= max) 1 else 0)
                addProperty("is_favorite", 0)
            }
        }

    companion object {
        const val PARTICIPANTS = "event_participants"
        const val VIEWED = "viewed_events"
        private const val DEFAULT_LIMIT = 20
        /** Filter codes of the formats and the event types they match. */
        private val FORMATS = mapOf(3 to 2, 4 to 1, 5 to 3)
    }
}
