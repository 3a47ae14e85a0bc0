// Stand-in of the company REST server (not the real server): the tasks module (tasks, answers).
package com.elberex.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The tasks of the data file's "tasks" (with their "fields"; "company_id" names the company) under
 * "task_categories", and the users' answers in "task_answers" (`{"id", "user_id", "task_id",
 * "status", "created_at" (ms; served in seconds like the other dates), "answers": [...], ...}`). A posted answer is kept there: "checking"
 * when the task is checked by a reviewer, else "completed"; reworking an answer ("attempt_id") sends
 * it back for checking. A task's answers per user are limited by its "answers_limit" (0: none).
 */
class TasksRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "tasks/categories", auth = true) {
            StubReply.ok(store.list(CATEGORIES).map { it.without("company_id") }.toJsonArray())
        },
        StubRoute("GET", "tasks/answers", auth = true) { call ->
            val categories = call.query["category_ids"].orEmpty().mapNotNull { it.toIntOrNull() }
            val statuses = call.query["statuses"].orEmpty()
            val answers = store.list(ANSWERS)
                .filter { it.int("user_id") == call.session.userId }
                .filter { statuses.isEmpty() || it.string("status") in statuses }
                .mapNotNull { answer -> task(call, answer.int("task_id"))?.let { answer to it } }
                .filter { (_, task) -> categories.isEmpty() || task.int("category_id") in categories }
                .sortedByDescending { (answer, _) -> answer.get("created_at").asLong }
                .map { (answer, task) -> listItem(answer, task) }
            val (items, meta) = page(answers, call.queryInt("page") ?: 1, PAGE_SIZE)
            meta.addProperty("has_changed_statuses", answers.any { it.asJsonObject.int("has_status_changed") == 1 })
            StubReply.ok(JsonObject().apply {
                add("answers", items)
                add("meta", meta)
            })
        },
        StubRoute("GET", "tasks/answers/{id}", auth = true) { call ->
            val answer = store.find(ANSWERS) {
                it.int("id") == call.path.getValue("id").toIntOrNull() && it.int("user_id") == call.session.userId
            } ?: return@StubRoute StubReply.fail(1004, "No such answer")
            val task = task(call, answer.int("task_id")) ?: return@StubRoute StubReply.fail(1004, "No such task")
            StubReply.ok(JsonObject().apply { add("answer", details(answer, task)) })
        },
        StubRoute("GET", "tasks", auth = true) { call ->
            val categories = call.query["category_ids"].orEmpty().mapNotNull { it.toIntOrNull() }
            val tasks = store.list(TASKS)
                .filter { it.int("company_id") == call.session.companyId }
                .filter { categories.isEmpty() || it.int("category_id") in categories }
                .map { decorated(call, it).without("fields") }
            val (items, meta) = page(tasks, call.queryInt("page") ?: 1, PAGE_SIZE)
            StubReply.ok(JsonObject().apply {
                add("tasks", items)
                add("meta", meta)
            })
        },
        StubRoute("GET", "tasks/{id}", auth = true) { call ->
            val task = task(call, call.path.getValue("id").toIntOrNull()) ?: return@StubRoute StubReply.fail(1004, "No such task")
            StubReply.ok(JsonObject().apply { add("task", decorated(call, task)) })
        },
        StubRoute("POST", "tasks/{id}/fields/{field_id}/validate", auth = true) { call ->
            val task = task(call, call.path.getValue("id").toIntOrNull()) ?: return@StubRoute StubReply.fail(1004, "No such task")
            val field = fields(task).find { it.int("id") == call.path.getValue("field_id").toIntOrNull() }
                ?: return@StubRoute StubReply.fail(1004, "No such field")
            val value = call.query["value"]?.firstOrNull().orEmpty()
            if (isValid(field, value)) StubReply.ok(JsonObject()) else StubReply.fail(1007, "Invalid value")
        },
        StubRoute("POST", "tasks/{id}/answers", auth = true) { call ->
            val task = task(call, call.path.getValue("id").toIntOrNull()) ?: return@StubRoute StubReply.fail(1004, "No such task")
            val body = call.bodyObject()
            val posted = body.getAsJsonArray("answers")?.map { it.asJsonObject }.orEmpty()
            val attemptId = body.int("attempt_id")
            if (attemptId == null && isLimitReached(call.session.userId, task)) {
                return@StubRoute StubReply.fail(1008, "The answer limit is reached")
            }
            val rejected = fields(task).filter { field ->
                val answer = posted.find { it.int("id") == field.int("id") }
                (field.int("is_required") == 1 && !isAnswered(answer)) ||
                    (answer?.string("value")?.let { !isValid(field, it) } ?: false)
            }
            if (rejected.isNotEmpty()) {
                return@StubRoute StubReply(200, StubReply.envelope(null, 1007, "Invalid answers").apply {
                    getAsJsonObject("error").add("log", JsonObject().apply {
                        add("answers", rejected.map { f -> JsonObject().apply { addProperty("id", f.int("id")) } }.toJsonArray())
                    })
                })
            }
            val status = if (task.int("is_check_required") == 1) "checking" else "completed"
            attemptId?.let { id -> store.remove(ANSWERS) { it.int("id") == id && it.int("user_id") == call.session.userId } }
            store.add(ANSWERS, JsonObject().apply {
                addProperty("id", attemptId ?: ((store.list(ANSWERS).mapNotNull { it.int("id") }.maxOrNull() ?: 0) + 1))
                addProperty("user_id", call.session.userId)
                addProperty("task_id", task.int("id"))
                addProperty("status", status)
                addProperty("created_at", System.currentTimeMillis())
                addProperty("answer_points", if (status == "completed") task.int("max_points") ?: 0 else 0)
                add("answers", posted.toJsonArray())
                body.get("geolocation")?.takeIf { it.isJsonObject }?.let { add("geolocation", it) }
            })
            StubReply.ok(JsonObject().apply { add("task", decorated(call, task)) })
        },
        StubRoute("GET", "time", auth = true) {
            StubReply.ok(JsonObject().apply { addProperty("timestamp", System.currentTimeMillis()) })
        }
    )

    private fun task(call: StubCall, id: Int?): JsonObject? =
        store.find(TASKS) { it.int("id") == id && it.int("company_id") == call.session.companyId }

    private fun fields(task: JsonObject): List<JsonObject> = task.getAsJsonArray("fields")?.map { it.asJsonObject }.orEmpty()

    /** The task as the caller sees it: its "new" mark, whether the caller's answers reached the limit and whether it is among the caller's favourites. */
    private fun decorated(call: StubCall, task: JsonObject): JsonObject = task.without("company_id").apply {
        val id = task.int("id")!!
        addProperty("is_new", ProcessEventsRoutes.isNew(store, call.session.userId, "task", id))
        addProperty("answers_count", answersOf(call.session.userId, id).size)
        addProperty("is_answers_limit_reached", if (isLimitReached(call.session.userId, task)) 1 else 0)
        addProperty("is_favorite", if (store.find("favorites") { it.int("user_id") == call.session.userId && it.string("entity_type") == "task" && it.int("entity_id") == id } != null) 1 else 0)
    }

    private fun answersOf(userId: Int, taskId: Int?) =
        store.list(ANSWERS).filter { it.int("user_id") == userId && it.int("task_id") == taskId }

    private fun isLimitReached(userId: Int, task: JsonObject): Boolean {
        val limit = task.int("answers_limit") ?: 0
        return limit > 0 && answersOf(userId, task.int("id")).size >= limit
    }

    private fun isAnswered(answer: JsonObject?): Boolean =
        answer != null && (!answer.string("value").isNullOrBlank() ||
            (answer.getAsJsonArray("field_options_ids")?.size() ?: 0) > 0)

    /** Checks a typed value by its field's type (e-mail, number or phone); other types take any value. */
    private fun isValid(field: JsonObject, value: String): Boolean = when (field.string("type")) {
        "email" -> EMAIL.matches(value)
        "number" -> value.toDoubleOrNull() != null
        "phone" -> PHONE.matches(value)
        else -> true
    }

    private fun listItem(answer: JsonObject, task: JsonObject): JsonElement = JsonObject().apply {
        addProperty("id", answer.int("id"))
        addProperty("status", answer.string("status"))
        addProperty("created_at", answer.get("created_at").asLong / 1000)
        addProperty("has_comment", if (answer.string("comment").isNullOrEmpty()) 0 else 1)
        addProperty("has_status_changed", answer.int("has_status_changed") ?: 0)
        addProperty("answer_points", answer.int("answer_points") ?: 0)
        add("task", JsonObject().apply {
            addProperty("id", task.int("id"))
            addProperty("category_id", task.int("category_id"))
            addProperty("name", task.string("name"))
            addProperty("is_rating", task.int("is_rating") ?: 0)
            addProperty("max_points", task.int("max_points") ?: 0)
        })
    }

    /** An answer with its review and each answered field (a file's "value" is its url). */
    private fun details(answer: JsonObject, task: JsonObject): JsonObject = JsonObject().apply {
        addProperty("id", answer.int("id"))
        add("task", task.without("company_id", "fields"))
        addProperty("status", answer.string("status"))
        addProperty("created_at", answer.get("created_at").asLong / 1000)
        addProperty("answer_points", answer.int("answer_points") ?: 0)
        // an answer not reviewed yet has no review (its "comment" empty or missing)
        answer.string("comment")?.takeIf { it.isNotEmpty() }?.let { addProperty("comment", it) }
        addProperty("review_date", answer.get("review_date")?.asLong ?: 0)
        answer.get("reviewer")?.let { add("reviewer", it) }
        val posted = answer.getAsJsonArray("answers")?.map { it.asJsonObject }.orEmpty()
        add("fields", fields(task).mapNotNull { field ->
            val value = posted.find { it.int("id") == field.int("id") } ?: return@mapNotNull null
            JsonObject().apply {
                addProperty("id", field.int("id"))
                addProperty("type", field.string("type"))
                addProperty("question", field.string("question"))
                val token = value.string("value")
                if (field.string("type") == "file" || field.string("type") == "image") {
                    val file = store.find("files") { it.string("token") == token }
                    addProperty("value", file?.string("url"))
                    addProperty("path_token", token)
                    addProperty("file_size", value.get("file_size")?.asLong ?: 0)
                } else {
                    addProperty("value", token)
                }
                field.get("options")?.let { add("options", it) }
                add("option_ids", (value.getAsJsonArray("field_options_ids") ?: JsonArray())
                    .map { com.google.gson.JsonPrimitive(it.asInt.toString()) }.toJsonArray())
                value.string("comment")?.let { addProperty("comment", it) }
                add("reviewer_comments", (answer.getAsJsonObject("field_comments")?.getAsJsonArray(field.int("id").toString())) ?: JsonArray())
            }
        }.toJsonArray())
    }

    private companion object {
        const val TASKS = "tasks"
        const val CATEGORIES = "task_categories"
        const val ANSWERS = "task_answers"
        const val PAGE_SIZE = 20
        val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        val PHONE = Regex("^\\+?[0-9 ()-]{5,}$")
    }
}
