// Stand-in of the company REST server (not the real server): admin-channel and blocking messages.
package com.elberex.stubserver

import com.google.gson.JsonObject

/**
 * The caller's company's "messages" of the data file, each with the caller's "is_new", "like" and,
 * for type "block", "is_blocked" (1 until the caller unblocks it, then 0), and the comment counts
 * ("count_comments", "is_commented", "count_new_comments") of a message with "allow_commenting" 1.
 * - GET messages?type=T[&page=P&limit=L][&tags[]=ID...]: `{"messages": [...], "meta"}` (meta when
 *   paged), newest first when paged; with tags, the messages that have any of them
 * - GET messages/blocking?page=P&limit=L: the messages still blocking the caller, paged
 * - GET messages/tags?page=P&limit=L: the company's "message_tags" `{"tags": [{"id", "name"}], "meta"}`
 * - GET messages/{id}: `{"message"}`
 * - POST messages/{id}/unblock: records the unblock, `{"message"}` as it is now
 * - GET messages/{id}/comments, POST messages/{id}/comments: its comments (see [Comments])
 */
class MessagesRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "messages", auth = true) { call ->
            val type = call.query["type"]?.firstOrNull()
            val tags = call.query["tags"].orEmpty().mapNotNull { it.toIntOrNull() }
            list(decorated(store, call.session).filter { message ->
                (type == null || message.string("type") == type) &&
                    (tags.isEmpty() || message.getAsJsonArray("tags")?.any { it.asInt in tags } == true)
            }, call)
        },
        StubRoute("GET", "messages/blocking", auth = true) { call -> list(blocking(store, call.session), call) },
        StubRoute("GET", "messages/tags", auth = true) { call ->
            val tags = store.list("message_tags").filter { it.int("company_id") == call.session.companyId }.map { it.without("company_id") }
            val (items, meta) = page(tags, call.queryInt("page") ?: 1, call.queryInt("limit") ?: DEFAULT_LIMIT)
            StubReply.ok(JsonObject().apply {
                add("tags", items)
                add("meta", meta)
            })
        },
        StubRoute("GET", "messages/{id}/comments", auth = true) { call ->
            val message = commentable(call) ?: return@StubRoute StubReply.fail(1006, "Message not found")
            Comments(store).page(ENTITY, message.int("id")!!, call)
        },
        StubRoute("POST", "messages/{id}/comments", auth = true) { call ->
            val message = commentable(call) ?: return@StubRoute StubReply.fail(1006, "Message not found")
            Comments(store).add(ENTITY, message.int("id")!!, call)
        },
        StubRoute("GET", "messages/{id}", auth = true) { call -> one(call) },
        StubRoute("POST", "messages/{id}/unblock", auth = true) { call ->
            val id = call.path.getValue("id").toInt()
            if (store.find(UNBLOCKED) { it.int("user_id") == call.session.userId && it.int("message_id") == id } == null) {
                store.add(UNBLOCKED, JsonObject().apply {
                    addProperty("user_id", call.session.userId)
                    addProperty("message_id", id)
                })
            }
            one(call)
        }
    )

    private fun list(messages: List<JsonObject>, call: StubCall): StubReply {
        val page = call.queryInt("page")
        val result = JsonObject()
        if (page == null) {
            result.add("messages", messages.toJsonArray())
        } else {
            val newest = messages.sortedByDescending { it.get("send_date")?.asLong ?: 0 }
            val (items, meta) = page(newest, page, call.queryInt("limit") ?: DEFAULT_LIMIT)
            result.add("messages", items)
            result.add("meta", meta)
        }
        return StubReply.ok(result)
    }

    /** The message of the path's id when it can be commented. */
    private fun commentable(call: StubCall): JsonObject? {
        val id = call.path.getValue("id").toIntOrNull()
        return decorated(store, call.session).firstOrNull { it.int("id") == id && it.int("allow_commenting") == 1 }
    }

    private fun one(call: StubCall): StubReply {
        val id = call.path.getValue("id").toIntOrNull()
        val message = decorated(store, call.session).firstOrNull { it.int("id") == id }
            ?: return StubReply.fail(1006, "Message not found")
        return StubReply.ok(JsonObject().apply { add("message", message) })
    }

    companion object {
        const val UNBLOCKED = "unblocked_messages"
        private const val ENTITY = "message"
        private const val DEFAULT_LIMIT = 20

        fun decorated(store: StubStore, session: StubStore.Session): List<JsonObject> =
            store.list("messages").filter { it.int("company_id") == session.companyId }.map { message ->
                val id = message.int("id")!!
                message.without("company_id").apply {
                    addProperty("is_new", ProcessEventsRoutes.isNew(store, session.userId, "message", id))
                    addProperty("like", ProcessEventsRoutes.like(store, session.userId, "message", id))
                    addProperty("count_likes", TeamRoutes.countLikes(store, id))
                    if (message.int("allow_commenting") == 1) {
                        val (count, commented, new) = Comments(store).counts(ENTITY, id, session.userId)
                        addProperty("count_comments", count)
                        addProperty("is_commented", if (commented) 1 else 0)
                        addProperty("count_new_comments", new)
                    }
                    if (message.string("type") == "block") {
                        val unblocked = store.find(UNBLOCKED) { it.int("user_id") == session.userId && it.int("message_id") == id }
                        addProperty("is_blocked", if (unblocked == null) 1 else 0)
                    }
                }
            }

        /** The "block" messages the caller has not unblocked yet. */
        fun blocking(store: StubStore, session: StubStore.Session): List<JsonObject> =
            decorated(store, session).filter { it.int("is_blocked") == 1 }
    }
}
