// Stand-in of the company REST server (not the real server): the profile-info step of the
// verification after a login and the company's group tree that its group pickers browse.
package com.elberex.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Groups come from "groups" (`{"id", "name", "parent_id", "is_available_on_registration"}`, no
 * parent_id at the top). GET auth/groups pages the top groups; GET auth/groups/{id}?parent_id=X
 * pages the groups under X (X in the tree of {id}; 4014 when {id} is unknown, 4015 when X is not
 * under it) with X as "parent"; GET auth/groups/{id}/search?query pages the groups under {id}
 * whose names hold the query, each with its "path" from the top. POST auth/verification/info
 * `{"firstname", "lastname", "groups": [ids]}` stores them on the user and ends the user's "info"
 * step. The registration form is the company's "form" (`{"sections": [{"order", "questions":
 * [{"id", "order", "name", "type": "text"|"dropdown", "hint", "answers": [{"id", "value"}]}]}]}`):
 * GET auth/form gives it with the user's answers ("form_answers", by question id); GET
 * auth/form/{id}/answers?query pages a drop-down question's answers; POST auth/form
 * `{"answers": [{"id", "value"}]}` refuses an empty or unknown answer per question (its "error"),
 * else keeps the answers and ends the user's "form" step (`is_accepted` 1).
 */
class VerificationRoutes(private val store: StubStore) {
    val routes get() = groupRoutes + formRoutes

    private val groupRoutes = listOf(
        StubRoute("GET", "auth/groups", auth = true) { call ->
            groupsPage(store.list("groups").filter { it.int("parent_id") == null }, null, call.queryInt("page"))
        },
        StubRoute("GET", "auth/groups/{id}", auth = true) { call ->
            val root = group(call.path.getValue("id").toIntOrNull()) ?: return@StubRoute StubReply.fail(4014, "Group not found")
            val parent = group(call.queryInt("parent_id")) ?: root
            if (!isUnder(parent, root)) return@StubRoute StubReply.fail(4015, "The group is not in this tree")
            groupsPage(children(parent), parent, call.queryInt("page"))
        },
        StubRoute("GET", "auth/groups/{id}/search", auth = true) { call ->
            val root = group(call.path.getValue("id").toIntOrNull()) ?: return@StubRoute StubReply.fail(4014, "Group not found")
            val query = call.query["query"]?.firstOrNull().orEmpty()
            val found = store.list("groups").filter {
                it !== root && isUnder(it, root) && it.string("name").orEmpty().contains(query, ignoreCase = true)
            }
            groupsPage(found, null, call.queryInt("page"), withPath = true)
        },
        StubRoute("POST", "auth/verification/info", auth = true) { call ->
            val user = store.user(call.session.userId) ?: return@StubRoute StubReply.fail(3002, "User not found")
            val body = call.bodyObject()
            body.string("firstname")?.let { user.addProperty("firstname", it) }
            body.string("lastname")?.let { user.addProperty("lastname", it) }
            val chosen = body.getAsJsonArray("groups")?.mapNotNull { id -> group(id.asInt) }.orEmpty()
            val groups = user.getAsJsonArray("groups") ?: JsonArray().also { user.add("groups", it) }
            chosen.forEach { group ->
                groups.add(JsonObject().apply { addProperty("id", group.int("id")); addProperty("name", group.string("name")) })
            }
            user.getAsJsonObject("verification")?.let { verification ->
                val screens = verification.getAsJsonArray("screens")?.filter { it.asString != "info" }.orEmpty()
                verification.add("screens", screens.toJsonArray())
            }
            StubReply.ok(JsonObject())
        }
    )

    private val formRoutes = listOf(
        StubRoute("GET", "auth/form", auth = true) { call ->
            val user = store.user(call.session.userId) ?: return@StubRoute StubReply.fail(3002, "User not found")
            StubReply.ok(form(user, emptyMap(), isAccepted = false))
        },
        StubRoute("GET", "auth/form/{id}/answers", auth = true) { call ->
            val question = question(call.path.getValue("id").toIntOrNull()) ?: return@StubRoute StubReply.fail(1007, "No such question")
            val query = call.query["query"]?.firstOrNull().orEmpty()
            val found = question.getAsJsonArray("answers")?.map { it.asJsonObject }.orEmpty()
                .filter { it.string("value").orEmpty().contains(query, ignoreCase = true) }
            val (items, meta) = page(found, maxOf(call.queryInt("page") ?: 1, 1), PAGE_SIZE)
            StubReply.ok(JsonObject().apply { add("available_answers", items); add("meta", meta) })
        },
        StubRoute("POST", "auth/form", auth = true) { call ->
            val user = store.user(call.session.userId) ?: return@StubRoute StubReply.fail(3002, "User not found")
            val given = call.bodyObject().getAsJsonArray("answers")?.map { it.asJsonObject }.orEmpty()
                .associate { it.int("id") to it.string("value").orEmpty() }
            val errors = questions().associate { question ->
                val value = given[question.int("id")].orEmpty()
                val choices = question.getAsJsonArray("answers")?.map { it.asJsonObject.string("value") }
                question.int("id") to when {
                    value.isBlank() -> "Required"
                    question.string("type") == "dropdown" && choices?.contains(value) != true -> "Choose one of the answers"
                    else -> null
                }
            }.filterValues { it != null }
            val saved = user.getAsJsonObject("form_answers") ?: JsonObject().also { user.add("form_answers", it) }
            given.forEach { (id, value) -> if (id != null) saved.addProperty(id.toString(), value) }
            if (errors.isEmpty()) {
                user.getAsJsonObject("verification")?.let { verification ->
                    val screens = verification.getAsJsonArray("screens")?.filter { it.asString != "form" }.orEmpty()
                    verification.add("screens", screens.toJsonArray())
                }
            }
            StubReply.ok(form(user, errors, isAccepted = errors.isEmpty()))
        }
    )

    private fun questions(): List<JsonObject> = store.list("form").flatMap { section ->
        section.getAsJsonArray("questions")?.map { it.asJsonObject }.orEmpty()
    }

    private fun question(id: Int?): JsonObject? = questions().firstOrNull { it.int("id") == id }

    /** The form with the [user]'s answers and the [errors] by question id. */
    private fun form(user: JsonObject, errors: Map<Int?, String?>, isAccepted: Boolean) = JsonObject().apply {
        val saved = user.getAsJsonObject("form_answers")
        add("sections", store.list("form").map { section ->
            section.deepCopy().apply {
                add("questions", getAsJsonArray("questions").map { it.asJsonObject.without("answers").apply {
                    saved?.string(int("id").toString())?.let { value -> addProperty("value", value) }
                    errors[int("id")]?.let { error -> addProperty("error", error) }
                } }.toJsonArray())
            }
        }.toJsonArray())
        addProperty("is_accepted", if (isAccepted) 1 else 0)
    }

    private fun group(id: Int?): JsonObject? = id?.let { store.find("groups") { group -> group.int("id") == it } }

    private fun children(group: JsonObject) = store.list("groups").filter { it.int("parent_id") == group.int("id") }

    /** Whether [group] is [root] or lies under it. */
    private fun isUnder(group: JsonObject, root: JsonObject): Boolean =
        generateSequence(group) { group(it.int("parent_id")) }.any { it.int("id") == root.int("id") }

    /** The groups above [group], the top one first. */
    private fun path(group: JsonObject): List<JsonObject> =
        generateSequence(group(group.int("parent_id"))) { group(it.int("parent_id")) }.toList().reversed()

    private fun dto(group: JsonObject, withPath: Boolean = false): JsonObject = JsonObject().apply {
        addProperty("id", group.int("id"))
        addProperty("name", group.string("name"))
        addProperty("has_children", if (children(group).isEmpty()) 0 else 1)
        addProperty("is_available_on_registration", group.int("is_available_on_registration") ?: 1)
        if (withPath) add("path", path(group).map { dto(it) }.toJsonArray())
    }

    private fun groupsPage(groups: List<JsonObject>, parent: JsonObject?, page: Int?, withPath: Boolean = false): StubReply {
        val (items, meta) = page(groups.map { dto(it, withPath) }, maxOf(page ?: 1, 1), PAGE_SIZE)
        return StubReply.ok(JsonObject().apply {
            add("groups", items)
            add("parent", parent?.let { dto(it) })
            add("meta", meta)
        })
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
