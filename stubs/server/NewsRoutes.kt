// Stand-in of the company REST server (not the real server): the news feed and comments.
package com.elberex.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * The data file's "news" `{"id", "company_id", "owner_id", "body": {"text", "images", "survey":
 * {"question", "items": [{"id", "text"}]}, "files", "settings": {"comments_enabled", "shared_all"}},
 * "created_at", "updated_at", "edited_at"}`. An item is read by its company, or only by its owner
 * and the users they manage when not "shared_all". Views, likes ("news") and poll votes are kept
 * per user.
 * - GET news?page=P&limit=L: `{"news": [...], "meta": {"total_count", "per_page", "pages_count"}}`,
 *   newest first; each item with "owner", "views", "likes", "is_liked", "is_new", "comments",
 *   "new_comments" and the caller's votes in the poll
 * - GET news/{id}; POST news (a body; managers only, else 1008); PUT news/{id} (the owner's
 *   item, else 1008; sets "edited_at"); DELETE news/{id} (the owner's)
 * - POST news/{id}/like: turns the caller's like over, `{"is_liked"}`
 * - POST news/{id}/survey/{answer_id}: the caller's one vote (1007 when voted or no such answer)
 * - POST news/files (multipart "file"): `{"url", "size", "name"}`
 * - GET news/{id}/comments?page=P&limit=L, POST news/{id}/comments `{"text"}`: see [Comments]
 */
class NewsRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "news", auth = true) { call ->
            val items = readable(call.session).sortedByDescending { it.get("created_at")?.asLong ?: 0 }
                .map { decorated(it, call.session) }
            val limit = call.queryInt("limit") ?: 20
            val page = call.queryInt("page") ?: 1
            StubReply.ok(JsonObject().apply {
                add("news", items.drop((page - 1).coerceAtLeast(0) * limit).take(limit).toJsonArray())
                add("meta", Comments.meta(items.size, limit))
            })
        },
        StubRoute("POST", "news/files", auth = true) { call ->
            val (name, size) = FileRoutes(store).filePart(call) ?: throw IllegalArgumentException("A multipart \"file\" part is expected")
            StubReply.ok(JsonObject().apply {
                addProperty("url", "/files/news/${System.nanoTime()}/$name")
                addProperty("size", size)
                addProperty("name", name)
            })
        },
        StubRoute("GET", "news/{id}", auth = true) { call ->
            val item = item(call) ?: return@StubRoute notFound()
            StubReply.ok(decorated(item, call.session))
        },
        StubRoute("POST", "news", auth = true) { call ->
            if (store.user(call.session.userId)?.int("user_type") != 1) return@StubRoute StubReply.fail(1008, "Only managers write news")
            val now = now()
            val item = JsonObject().apply {
                addProperty("id", (store.list(NEWS).maxOfOrNull { it.int("id") ?: 0 } ?: 0) + 1)
                addProperty("company_id", call.session.companyId)
                addProperty("owner_id", call.session.userId)
                add("body", body(call))
                addProperty("created_at", now)
                addProperty("updated_at", now)
            }
            store.add(NEWS, item)
            StubReply.ok(decorated(item, call.session))
        },
        StubRoute("PUT", "news/{id}", auth = true) { call ->
            val item = item(call) ?: return@StubRoute notFound()
            if (item.int("owner_id") != call.session.userId) return@StubRoute StubReply.fail(1008, "Not the caller's item")
            val body = body(call)
            val now = now()
            store.remove(NEWS) { it.int("id") == item.int("id") }
            item.add("body", body)
            item.addProperty("updated_at", now)
            item.addProperty("edited_at", now)
            store.add(NEWS, item)
            StubReply.ok(decorated(item, call.session))
        },
        StubRoute("DELETE", "news/{id}", auth = true) { call ->
            val item = item(call) ?: return@StubRoute notFound()
            if (item.int("owner_id") != call.session.userId) return@StubRoute StubReply.fail(1008, "Not the caller's item")
            store.remove(NEWS) { it.int("id") == item.int("id") }
            StubReply.ok(JsonPrimitive(1))
        },
        StubRoute("POST", "news/{id}/like", auth = true) { call ->
            val id = item(call)?.int("id") ?: return@StubRoute notFound()
            val liked = ProcessEventsRoutes.like(store, call.session.userId, ENTITY, id) == 1
            store.remove(ProcessEventsRoutes.LIKES) {
                it.int("user_id") == call.session.userId && it.string("entity_type") == ENTITY && it.int("entity_id") == id
            }
            store.add(ProcessEventsRoutes.LIKES, JsonObject().apply {
                addProperty("user_id", call.session.userId)
                addProperty("entity_type", ENTITY)
                addProperty("entity_id", id)
                addProperty("like", if (liked) 0 else 1)
            })
            StubReply.ok(JsonObject().apply { addProperty("is_liked", !liked) })
        },
        StubRoute("POST", "news/{id}/survey/{answer_id}", auth = true) { call ->
            val item = item(call) ?: return@StubRoute notFound()
            val id = item.int("id")!!
            val answerId = call.path.getValue("answer_id").toIntOrNull()
            val answers = item.getAsJsonObject("body")?.get("survey")?.takeIf { it.isJsonObject }
                ?.asJsonObject?.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty()
            if (answers.none { it.int("id") == answerId }) throw IllegalArgumentException("No such answer")
            if (store.find(VOTES) { it.int("user_id") == call.session.userId && it.int("news_id") == id } != null) {
                throw IllegalArgumentException("The caller has voted")
            }
            store.add(VOTES, JsonObject().apply {
                addProperty("user_id", call.session.userId)
                addProperty("news_id", id)
                addProperty("answer_id", answerId)
            })
            StubReply.ok(decorated(item, call.session))
        },
        StubRoute("GET", "news/{id}/comments", auth = true) { call ->
            val id = item(call)?.int("id") ?: return@StubRoute notFound()
            Comments(store).page(ENTITY, id, call)
        },
        StubRoute("POST", "news/{id}/comments", auth = true) { call ->
            val item = item(call) ?: return@StubRoute notFound()
            if (settings(item)?.get("comments_enabled")?.asBoolean == false) return@StubRoute StubReply.fail(1008, "Comments are off")
            Comments(store).add(ENTITY, item.int("id")!!, call)
        }
    )

    private fun notFound() = StubReply.fail(1006, "News not found")

    private fun now() = System.currentTimeMillis() / 1000

    private fun settings(item: JsonObject): JsonObject? =
        item.getAsJsonObject("body")?.get("settings")?.takeIf { it.isJsonObject }?.asJsonObject

    /** The items the caller may read: shared with the company, or the caller's or their manager's. */
    private fun readable(session: StubStore.Session): List<JsonObject> {
        val managerId = store.user(session.userId)?.int("manager_id")
        return store.list(NEWS).filter { item ->
            item.int("company_id") == session.companyId && (settings(item)?.get("shared_all")?.asBoolean != false ||
                item.int("owner_id") == session.userId || item.int("owner_id") == managerId)
        }
    }

    private fun item(call: StubCall): JsonObject? {
        val id = call.path.getValue("id").toIntOrNull()
        return readable(call.session).firstOrNull { it.int("id") == id }
    }

    /** The posted body; answer ids are given to a new poll's answers. */
    private fun body(call: StubCall): JsonObject {
        val body = call.bodyObject().deepCopy()
        val hasContent = listOf("images", "files").any { (body.get(it) as? JsonArray)?.size() ?: 0 > 0 } ||
            !body.string("text").isNullOrBlank() || (body.get("survey") as? JsonObject)?.string("question")?.isNotBlank() == true
        if (!hasContent) throw IllegalArgumentException("An empty item")
        (body.get("survey") as? JsonObject)?.getAsJsonArray("items")?.forEachIndexed { index, answer ->
            val item = answer.asJsonObject
            if ((item.int("id") ?: 0) == 0) item.addProperty("id", index + 1)
            listOf("votes", "is_voted").forEach { item.remove(it) }
        }
        return body
    }

    private fun decorated(item: JsonObject, session: StubStore.Session): JsonObject {
        val id = item.int("id")!!
        val comments = Comments(store).counts(ENTITY, id, session.userId)
        val votes = store.list(VOTES).filter { it.int("news_id") == id }
        val body = item.getAsJsonObject("body").deepCopy()
        (body.get("survey") as? JsonObject)?.getAsJsonArray("items")?.forEach { answer ->
            val answerId = answer.asJsonObject.int("id")
            answer.asJsonObject.addProperty("votes", votes.count { it.int("answer_id") == answerId })
            answer.asJsonObject.addProperty("is_voted", votes.any { it.int("answer_id") == answerId && it.int("user_id") == session.userId })
        }
        return item.without("company_id", "owner_id", "body").apply {
            add("owner", Comments.user(store, item.int("owner_id")!!))
            add("body", body)
            addProperty("views", store.list(ProcessEventsRoutes.EVENTS).filter {
                it.string("entity_type") == ENTITY && it.int("entity_id") == id
            }.mapNotNull { it.int("user_id") }.distinct().size)
            addProperty("likes", store.list(ProcessEventsRoutes.LIKES).count {
                it.string("entity_type") == ENTITY && it.int("entity_id") == id && it.int("like") == 1
            })
            addProperty("is_liked", ProcessEventsRoutes.like(store, session.userId, ENTITY, id) == 1)
            addProperty("is_new", ProcessEventsRoutes.isNew(store, session.userId, ENTITY, id) == 1 && item.int("owner_id") != session.userId)
            addProperty("comments", comments.first)
            addProperty("new_comments", comments.third)
        }
    }

    companion object {
        const val NEWS = "news"
        const val ENTITY = "news"
        private const val VOTES = "news_votes"
    }
}

/**
 * Comments of an entity ("news", "message"), kept in "comments" `{"id", "entity_type",
 * "entity_id", "user_id", "text", "created_at"}`. A comment is new to a user until they have read
 * a page of the entity's comments after it was written ("comment_views" keeps the last comment id
 * each user has read).
 */
class Comments(private val store: StubStore) {

    /** Page P (from 1, oldest first) of L; a page before the first or past the last is empty. */
    fun page(entityType: String, entityId: Int, call: StubCall): StubReply {
        val all = of(entityType, entityId)
        val limit = call.queryInt("limit") ?: 20
        val page = call.queryInt("page") ?: 1
        val lastRead = lastRead(entityType, entityId, call.session.userId)
        val items = if (page < 1) emptyList() else all.drop((page - 1) * limit).take(limit)
        items.maxOfOrNull { it.int("id")!! }?.takeIf { it > lastRead }?.let { read ->
            store.remove(VIEWS) { it.int("user_id") == call.session.userId && it.string("entity_type") == entityType && it.int("entity_id") == entityId }
            store.add(VIEWS, JsonObject().apply {
                addProperty("user_id", call.session.userId)
                addProperty("entity_type", entityType)
                addProperty("entity_id", entityId)
                addProperty("last_id", read)
            })
        }
        return StubReply.ok(JsonObject().apply {
            add("comments", items.map { comment ->
                JsonObject().apply {
                    addProperty("id", comment.int("id"))
                    add("user", user(store, comment.int("user_id")!!))
                    addProperty("text", comment.string("text"))
                    add("created_at", comment.get("created_at"))
                    addProperty("is_new", comment.int("id")!! > lastRead && comment.int("user_id") != call.session.userId)
                }
            }.toJsonArray())
            add("meta", meta(all.size, limit))
        })
    }

    /** Adds the caller's comment `{"text"}` (1007 when empty); answers it. */
    fun add(entityType: String, entityId: Int, call: StubCall): StubReply {
        val text = call.bodyObject().string("text")?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("text is required")
        val comment = JsonObject().apply {
            addProperty("id", (store.list(COMMENTS).maxOfOrNull { it.int("id") ?: 0 } ?: 0) + 1)
            addProperty("entity_type", entityType)
            addProperty("entity_id", entityId)
            addProperty("user_id", call.session.userId)
            addProperty("text", text)
            addProperty("created_at", System.currentTimeMillis() / 1000)
        }
        store.add(COMMENTS, comment)
        return StubReply.ok(JsonObject().apply {
            addProperty("id", comment.int("id"))
            add("user", user(store, call.session.userId))
            addProperty("text", text)
            add("created_at", comment.get("created_at"))
            addProperty("is_new", false)
        })
    }

    /** (all comments, whether [userId] has commented, how many are new to [userId]). */
    fun counts(entityType: String, entityId: Int, userId: Int): Triple<Int, Boolean, Int> {
        val all = of(entityType, entityId)
        val lastRead = lastRead(entityType, entityId, userId)
        return Triple(all.size, all.any { it.int("user_id") == userId },
            all.count { it.int("id")!! > lastRead && it.int("user_id") != userId })
    }

    private fun of(entityType: String, entityId: Int) =
        store.list(COMMENTS).filter { it.string("entity_type") == entityType && it.int("entity_id") == entityId }.sortedBy { it.int("id") }

    private fun lastRead(entityType: String, entityId: Int, userId: Int): Int = store.find(VIEWS) {
        it.int("user_id") == userId && it.string("entity_type") == entityType && it.int("entity_id") == entityId
    }?.int("last_id") ?: 0

    companion object {
        private const val COMMENTS = "comments"
        private const val VIEWS = "comment_views"

        fun meta(total: Int, limit: Int): JsonElement = JsonObject().apply {
            addProperty("total_count", total)
            addProperty("per_page", limit)
            addProperty("pages_count", maxOf(1, (total + limit - 1) / limit))
        }

        /** `{"id", "name", "avatar"}` of a user of the data file. */
        fun user(store: StubStore, id: Int): JsonObject {
            val user = store.user(id)
            return JsonObject().apply {
                addProperty("id", id)
                addProperty("name", user?.let { "${it.string("firstname")} ${it.string("lastname")}" })
                addProperty("avatar", user?.get("avatar")?.takeIf { it.isJsonObject }?.asJsonObject?.string("url")?.takeIf { it.isNotEmpty() })
            }
        }
    }
}
