// Stand-in of the company REST server (not the real server): my team, admin-channel likes, support feedback.
package com.elberex.stubserver

import com.google.gson.JsonObject
import java.net.URLDecoder

/**
 * A user's team: the users of the data file whose "manager_id" is theirs. A manager ("user_type"
 * 1) sees their team and the teams of the managers in it, down the tree.
 * - GET myteam/team?manager_id=M&query=Q&group_ids[]=G: `{"manager", "managers", "employees", "check_count"}`:
 *   M's team (the caller's when no M), members whose name has Q (any case) and who are in one of
 *   the groups G or a group under them (when G are given); "managers" are the
 *   members with a team of their own. Each member: id, name, email, avatar, "progress" (the
 *   average "percent" of their "learning_item_statistics"), "completed" of "materials",
 *   "last_active_date". check_count: the team's "task_answers" with status "checking", for the
 *   caller's own team only (else -1). Errors: 13003 the caller is no manager, 13004 M is not in
 *   the caller's team.
 * - GET myteam/reports/progress?manager_id=M: `{"pages": [{"title", "users": [{"id", "name",
 *   "percent", "status"}]}]}`, a page per learning item the team has statistics of.
 * - POST messages/{id}/like, DELETE messages/{id}/like: the caller's like of the message;
 *   `{"message"}` as it is now, with "count_likes".
 * - POST support/feedback (form: subject, message, info): records it in "support_feedback";
 *   success 1. Error 1001 when subject or message is empty.
 */
class TeamRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "myteam/team", auth = true) { call ->
            val managerId = manager(call) ?: return@StubRoute failure(call)
            val query = call.query["query"]?.firstOrNull().orEmpty()
            val groups = groupSubtrees(call.query["group_ids"].orEmpty().mapNotNull { it.toIntOrNull() })
            val members = members(managerId).filter { name(it).contains(query, ignoreCase = true) }
                .filter { user -> groups.isEmpty() || user.getAsJsonArray("groups")?.any { it.asJsonObject.int("id") in groups } == true }
            StubReply.ok(JsonObject().apply {
                add("manager", member(store.user(managerId)!!))
                add("managers", members.filter { members(it.int("id")!!).isNotEmpty() }.map { member(it) }.toJsonArray())
                add("employees", members.filter { members(it.int("id")!!).isEmpty() }.map { member(it) }.toJsonArray())
                addProperty("check_count", if (managerId == call.session.userId) checkCount(managerId) else -1)
            })
        },
        StubRoute("GET", "myteam/reports/progress", auth = true) { call ->
            val managerId = manager(call) ?: return@StubRoute failure(call)
            val members = members(managerId).associateBy { it.int("id")!! }
            val statistics = store.list("learning_item_statistics").filter { it.int("user_id") in members }
            val pages = statistics.groupBy { it.string("learning_item_id") }.map { (itemId, rows) ->
                JsonObject().apply {
                    addProperty("title", store.find("learning_items") { it.string("learning_item_id") == itemId }?.string("name") ?: itemId)
                    add("users", rows.map { row ->
                        JsonObject().apply {
                            addProperty("id", row.int("user_id"))
                            addProperty("name", name(members.getValue(row.int("user_id")!!)))
                            addProperty("percent", row.int("percent") ?: 0)
                            addProperty("status", row.string("status"))
                        }
                    }.toJsonArray())
                }
            }
            StubReply.ok(JsonObject().apply { add("pages", pages.toJsonArray()) })
        },
        StubRoute("POST", "messages/{id}/like", auth = true) { call -> like(call, 1) },
        StubRoute("DELETE", "messages/{id}/like", auth = true) { call -> like(call, 0) },
        StubRoute("POST", "support/feedback", auth = true) { call ->
            val form = call.raw.toString(Charsets.UTF_8).split('&').filter { it.isNotEmpty() }
                .map { it.split('=', limit = 2) }
                .associate { URLDecoder.decode(it[0], "UTF-8") to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
            val subject = form["subject"].orEmpty()
            val message = form["message"].orEmpty()
            if (subject.isBlank() || message.isBlank()) return@StubRoute StubReply.fail(1001, "Subject and message are required")
            store.add(FEEDBACK, JsonObject().apply {
                addProperty("user_id", call.session.userId)
                addProperty("subject", subject)
                addProperty("message", message)
                addProperty("info", form["info"].orEmpty())
            })
            StubReply.ok(com.google.gson.JsonPrimitive(1))
        }
    )

    /** The manager asked for, when the caller may see their team; null leaves the error in [failure]. */
    private fun manager(call: StubCall): Int? {
        val caller = store.user(call.session.userId)
        if (caller?.int("user_type") != 1) return null
        val asked = call.queryInt("manager_id") ?: return call.session.userId
        return asked.takeIf { it == call.session.userId || it in subtree(call.session.userId) }
    }

    private fun failure(call: StubCall): StubReply =
        if (store.user(call.session.userId)?.int("user_type") != 1) StubReply.fail(13003, "The user is not a manager")
        else StubReply.fail(13004, "The manager is not in the user's team")

    private fun members(managerId: Int): List<JsonObject> = store.list("users").filter { it.int("manager_id") == managerId }

    private fun subtree(managerId: Int): Set<Int> =
        members(managerId).flatMap { listOf(it.int("id")!!) + subtree(it.int("id")!!) }.toSet()

    private fun name(user: JsonObject) = "${user.string("firstname")} ${user.string("lastname")}"

    /** The [groupIds] and the ids of all groups under them. */
    private fun groupSubtrees(groupIds: List<Int>): Set<Int> =
        groupIds.flatMap { id -> listOf(id) + groupSubtrees(store.list("groups").filter { it.int("parent_id") == id }.map { it.int("id")!! }) }.toSet()

    private fun member(user: JsonObject): JsonObject {
        val id = user.int("id")!!
        val statistics = store.list("learning_item_statistics").filter { it.int("user_id") == id }
        return JsonObject().apply {
            addProperty("id", id)
            addProperty("name", name(user))
            addProperty("email", user.string("email"))
            add("avatar", user.get("avatar"))
            addProperty("progress", if (statistics.isEmpty()) 0 else statistics.sumOf { it.int("percent") ?: 0 } / statistics.size)
            addProperty("completed", statistics.count { it.string("status") == "completed" })
            addProperty("materials", statistics.size)
            addProperty("last_active_date", statistics.maxOfOrNull { it.get("updated_at")?.asLong ?: 0L } ?: 0L)
        }
    }

    private fun checkCount(managerId: Int): Int {
        val team = members(managerId).map { it.int("id") }.toSet()
        return store.list("task_answers").count { it.int("user_id") in team && it.string("status") == "checking" }
    }

    private fun like(call: StubCall, value: Int): StubReply {
        val id = call.path.getValue("id").toIntOrNull()
        if (MessagesRoutes.decorated(store, call.session).none { it.int("id") == id }) return StubReply.fail(1006, "Message not found")
        store.remove(ProcessEventsRoutes.LIKES) {
            it.int("user_id") == call.session.userId && it.string("entity_type") == "message" && it.int("entity_id") == id
        }
        store.add(ProcessEventsRoutes.LIKES, JsonObject().apply {
            addProperty("user_id", call.session.userId)
            addProperty("entity_type", "message")
            addProperty("entity_id", id)
            addProperty("like", value)
        })
        val message = MessagesRoutes.decorated(store, call.session).first { it.int("id") == id }.apply {
            addProperty("count_likes", countLikes(store, id!!))
        }
        return StubReply.ok(JsonObject().apply { add("message", message) })
    }

    companion object {
        const val FEEDBACK = "support_feedback"

        /** How many users like the message. */
        fun countLikes(store: StubStore, messageId: Int): Int = store.list(ProcessEventsRoutes.LIKES).count {
            it.string("entity_type") == "message" && it.int("entity_id") == messageId && it.int("like") == 1
        }
    }
}
