// Stand-in of the company REST server (not the real server): my team's materials, answers and their review.
package com.elberex.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.net.URLDecoder

/**
 * What a manager sees of their team's learning, beside [TeamRoutes]. The team of M is the users
 * whose "manager_id" is M; every call takes "manager_id" (the caller's own team when none) and
 * fails as TeamRoutes does (13003, 13004). Tasks are assigned to the whole team; a member's tasks
 * answers are "task_answers", their learning "learning_item_statistics", their tests
 * "test_results" and their surveys "survey_answers".
 * - GET myteam/employees: the members `[{id, name, avatar, last_active_date}]`.
 * - GET myteam/hierarchy?group_id=G&page=P: the subgroups of G (0: the top groups) that hold
 *   members, 20 a page: `{"groups": [{id, parent_id, name, has_users, has_children}], "root_group", "meta"}`.
 * - GET myteam/modules: the company's modules of the types a manager follows.
 * - GET|POST myteam/filters/{name} (form: filter, JSON): the filter the user saved for a list;
 *   GET myteam/materials?module_id&content_types[]&page&query applies the one of its list.
 * - GET myteam/materials/{type}/{id}/statuses, .../attempts?status=S&page=P.
 * - GET myteam/check/count, myteam/check/list?page=P: answers with status "checking".
 * - GET myteam/answers?material_type&material_id&user_id&session_id: a member's attempts at a task.
 * - POST myteam/answers/{id}/review (form: status accepted|failed|rejected, comment, fields JSON
 *   `[{id, comment}]`): the review; the answer's status becomes "completed", "failed" or
 *   "refinement" and its "new" mark goes. Errors: 13007 no such answer, 13006 reviewed already,
 *   1001 sending back without any comment.
 * - DELETE myteam/answers/{id}/comments/{comment_id}: the caller's own comment (1006 otherwise).
 * - POST myteam/is_new/clear (form: items, JSON `{"task": [ids]}`): the answers are no longer new.
 * - GET myteam/categories, myteam/assigned_users: a list's filter options.
 * - GET myteam/employees/{user_id}/materials|tracks/{id}|tests/{id}|surveys/{id}: a member's results.
 */
class MyTeamRoutes(private val store: StubStore) {
    val routes = listOf(
        route("GET", "myteam/employees") { call, team ->
            ok(members(team).map { user ->
                JsonObject().apply {
                    addProperty("id", user.int("id"))
                    addProperty("name", name(user))
                    add("avatar", JsonObject().apply { add("origin", user.get("avatar")) })
                    addProperty("last_active_date", lastActive(user.int("id")!!))
                }
            }.toJsonArray())
        },
        route("GET", "myteam/hierarchy") { call, team ->
            val groupId = call.queryInt("group_id") ?: 0
            val memberGroups = members(team).flatMap { groupIds(it) }.toSet()
            val groups = store.list("groups").filter { (it.int("parent_id") ?: 0) == groupId && subtree(it.int("id")!!).any { g -> g in memberGroups } }
                .map { group ->
                    val id = group.int("id")!!
                    JsonObject().apply {
                        addProperty("id", id)
                        addProperty("parent_id", groupId)
                        addProperty("name", group.string("name"))
                        addProperty("has_users", if (id in memberGroups) 1 else 0)
                        addProperty("has_children", if (subtree(id).drop(1).any { it in memberGroups }) 1 else 0)
                    }
                }
            val (items, meta) = page(groups, (call.queryInt("page") ?: 1).coerceAtLeast(1), 20)
            ok(JsonObject().apply {
                add("groups", items)
                add("root_group", JsonObject().apply {
                    addProperty("id", groupId)
                    addProperty("name", store.find("groups") { it.int("id") == groupId }?.string("name") ?: "")
                    addProperty("has_users", if (groupId in memberGroups) 1 else 0)
                    addProperty("has_children", if (groups.isEmpty()) 0 else 1)
                })
                add("meta", meta)
            })
        },
        route("GET", "myteam/modules") { call, _ -> ok(modules(call).toJsonArray()) },
        route("GET", "myteam/filters/{name}") { call, _ ->
            ok(filter(call, call.path.getValue("name")) ?: com.google.gson.JsonNull.INSTANCE)
        },
        route("POST", "myteam/filters/{name}") { call, _ ->
            val name = call.path.getValue("name")
            val filter = JsonParser.parseString(form(call)["filter"] ?: "{}").asJsonObject
            store.remove(FILTERS) { it.int("user_id") == call.session.userId && it.string("name") == name }
            store.add(FILTERS, JsonObject().apply {
                addProperty("user_id", call.session.userId)
                addProperty("name", name)
                add("filter", filter)
            })
            ok(JsonPrimitive(true))
        },
        route("GET", "myteam/materials") { call, team ->
            val types = call.query["content_types"].orEmpty()
            val query = call.query["query"]?.firstOrNull().orEmpty()
            val filter = filter(call, listName(types))
            val userIds = filter?.ids("user_ids")
            val users = members(team).map { it.int("id")!! }.filter { userIds.isNullOrEmpty() || it in userIds }
            var materials = materials(call.queryInt("module_id"), types, users)
                .filter { it.string("name")!!.contains(query, ignoreCase = true) }
            filter?.ids("category_ids")?.takeIf { it.isNotEmpty() }?.let { ids -> materials = materials.filter { it.int("category_id") in ids } }
            if (filter?.int("is_required") == 1) materials = materials.filter { it.get("is_required")?.asBoolean != false }
            if (filter?.int("order") == 2) materials = materials.sortedBy { it.string("name") }
            val (items, meta) = page(materials, (call.queryInt("page") ?: 1).coerceAtLeast(1), 20)
            ok(JsonObject().apply {
                add("materials", items)
                addProperty("pages_count", meta.getAsJsonObject("pagination").get("pages_count").asInt)
            })
        },
        route("GET", "myteam/materials/{type}/{id}/statuses") { call, team ->
            val attempts = attempts(call.path.getValue("type"), call.path.getValue("id").toInt(), members(team))
            val started = attempts.map { it.int("user_id") }.toSet()
            fun status(name: String, code: String) = attempts.filter { it.string("status") == code }.let { rows ->
                JsonObject().apply {
                    addProperty("name", name)
                    addProperty("regular_name", code)
                    addProperty("users", rows.map { it.int("user_id") }.toSet().size)
                    addProperty("attempts", rows.size)
                }
            }
            ok(JsonObject().apply {
                add("statuses", JsonObject().apply {
                    add("on_review", status("On review", "checking"))
                    add("refinement", status("Needs improvement", "refinement"))
                    add("declined", status("Declined", "failed"))
                    add("accepted", status("Accepted", "completed"))
                    add("not_started", JsonObject().apply {
                        addProperty("name", "Not started")
                        addProperty("regular_name", "not_started")
                        addProperty("users", members(team).count { it.int("id") !in started })
                        addProperty("attempts", 0)
                    })
                })
            })
        },
        route("GET", "myteam/materials/{type}/{id}/attempts") { call, team ->
            val status = call.query["status"]?.firstOrNull()?.let { if (it == "rejected") "refinement" else it }
            val rows = attempts(call.path.getValue("type"), call.path.getValue("id").toInt(), members(team))
                .filter { status == null || it.string("status") == status }
            ok(page(rows, (call.queryInt("page") ?: 1).coerceAtLeast(1), 20).first)
        },
        route("GET", "myteam/check/count") { _, team -> ok(JsonPrimitive(checking(team).size)) },
        route("GET", "myteam/check/list") { call, team ->
            val rows = checking(team).map { attempt("task", it) }
            val (items, meta) = page(rows, (call.queryInt("page") ?: 1).coerceAtLeast(1), 20)
            val modules = items.map { it.asJsonObject }.groupBy { it.int("module_id") }.map { (moduleId, attempts) ->
                JsonObject().apply {
                    add("module", modules(call).firstOrNull { it.int("id") == moduleId } ?: JsonObject().apply { addProperty("id", moduleId) })
                    addProperty("count", rows.count { it.int("module_id") == moduleId })
                    add("attempts", attempts.toJsonArray())
                }
            }
            ok(JsonObject().apply {
                add("modules", modules.toJsonArray())
                addProperty("pages_count", meta.getAsJsonObject("pagination").get("pages_count").asInt)
            })
        },
        route("GET", "myteam/answers") { call, team ->
            val userId = call.queryInt("user_id")
            if (members(team).none { it.int("id") == userId }) return@route StubReply.fail(13007, "The answer is not available")
            val taskId = call.queryInt("material_id")
            ok(store.list("task_answers").filter { it.int("user_id") == userId && it.int("task_id") == taskId }
                .map { question(it, call.session.userId, team) }.toJsonArray())
        },
        route("POST", "myteam/answers/{id}/review") { call, team -> review(call, team) },
        route("DELETE", "myteam/answers/{id}/comments/{comment_id}") { call, team ->
            val answer = answer(call.path.getValue("id").toInt(), team) ?: return@route StubReply.fail(13007, "The answer is not available")
            val commentId = call.path.getValue("comment_id").toInt()
            val comments = answer.getAsJsonObject("field_comments") ?: JsonObject()
            val owner = comments.entrySet().firstNotNullOfOrNull { (_, list) ->
                list.asJsonArray.firstOrNull { it.asJsonObject.int("id") == commentId }?.let { list.asJsonArray to it }
            }
            if (owner == null || owner.second.asJsonObject.getAsJsonObject("user").int("id") != call.session.userId) {
                return@route StubReply.fail(1006, "No such comment of the user")
            }
            owner.first.remove(owner.second)
            ok(JsonPrimitive(true))
        },
        route("POST", "myteam/is_new/clear") { call, team ->
            val items = JsonParser.parseString(form(call)["items"] ?: "{}").asJsonObject
            items.getAsJsonArray("task")?.forEach { id -> answer(id.asInt, team)?.addProperty("is_new", 0) }
            ok(JsonPrimitive(true))
        },
        route("GET", "myteam/categories") { call, _ ->
            val ids = materials(call.queryInt("module_id"), listOf("task"), emptyList()).mapNotNull { it.int("category_id") }.toSet()
            ok(store.list("task_categories").filter { it.int("id") in ids }.map { select(it.int("id")!!, it.string("name")!!) }.toJsonArray())
        },
        route("GET", "myteam/assigned_users") { _, team ->
            ok(members(team).map { select(it.int("id")!!, name(it)) }.toJsonArray())
        },
        route("GET", "myteam/employees/{user_id}/materials") { call, team ->
            val user = member(call, team) ?: return@route StubReply.fail(13004, "The user is not in the team")
            val id = user.int("id")!!
            val learning = store.list("learning_item_statistics").filter { it.int("user_id") == id }.map { row ->
                val item = store.find("learning_items") { it.string("learning_item_id") == row.string("learning_item_id") }
                employeeMaterial(row.int("learning_item_entity_id")!!, item?.string("entity_type") ?: "learning_programs",
                    item?.string("name").orEmpty(), row.int("percent") ?: 0, row.string("status").orEmpty(), row.int("updated_at") ?: 0)
            }
            val tests = store.list("test_results").filter { it.int("user_id") == id }.map {
                employeeMaterial(it.int("test_id")!!, "tests", it.string("name")!!, it.int("percent") ?: 0, it.string("status")!!, it.int("last_active") ?: 0)
            }
            val surveys = store.list("survey_answers").filter { it.int("user_id") == id }.map {
                val done = (it.int("completed_at") ?: 0) > 0
                employeeMaterial(it.int("survey_id")!!, "interviews", it.string("name")!!, if (done) 100 else 0,
                    if (done) "completed" else "in_progress", it.int("completed_at") ?: 0)
            }
            val tasks = store.list("task_answers").filter { it.int("user_id") == id }.groupBy { it.int("task_id") }.map { (taskId, answers) ->
                val last = answers.maxByOrNull { it.get("created_at").asLong }!!
                employeeMaterial(taskId!!, "task", store.find("tasks") { it.int("id") == taskId }?.string("name").orEmpty(),
                    if (last.string("status") == "completed") 100 else 0, last.string("status")!!, (last.get("created_at").asLong / 1000).toInt())
                    .apply { addProperty("attempt_id", last.int("id")) }
            }
            ok((learning + tests + surveys + tasks).toJsonArray())
        },
        route("GET", "myteam/employees/{user_id}/tracks/{id}") { call, team ->
            val user = member(call, team) ?: return@route StubReply.fail(13004, "The user is not in the team")
            val trackId = call.path.getValue("id").toInt()
            val item = store.find("learning_items") { it.string("entity_type") == "trajectory" && it.int("entity_id") == trackId }
                ?: return@route StubReply.fail(1006, "No such track")
            val statistics = statistics(user.int("id")!!)
            val own = statistics[item.string("learning_item_id")]
            ok(JsonObject().apply {
                addProperty("id", trackId)
                addProperty("name", item.string("name"))
                add("image", item.get("image"))
                addProperty("percent", own?.int("percent") ?: 0)
                addProperty("last_active", own?.int("updated_at") ?: 0)
                addProperty("deadline", item.int("deadline_for_passing_at") ?: 0)
                addProperty("status", own?.string("status") ?: "not_started")
                addProperty("can_reward", 1)
                add("nodes", store.list("learning_nodes").filter { it.string("track_id") == item.string("learning_item_id") }
                    .sortedBy { it.int("order") }.map { node ->
                        val program = store.find("learning_items") { it.string("entity_type") == "learning_programs" && it.int("entity_id") == node.int("entity_id") }
                        val row = statistics[program?.string("learning_item_id")]
                        JsonObject().apply {
                            addProperty("id", node.int("entity_id"))
                            addProperty("name", node.string("name"))
                            addProperty("entity_type", node.string("entity_type"))
                            addProperty("percent", row?.int("percent") ?: 0)
                            addProperty("status", row?.string("status") ?: "not_started")
                            addProperty("is_available", if (program?.get("is_direct_available")?.asBoolean == false) 0 else 1)
                            addProperty("deadline", 0)
                        }
                    }.toJsonArray())
            })
        },
        route("GET", "myteam/employees/{user_id}/tests/{id}") { call, team ->
            val user = member(call, team) ?: return@route StubReply.fail(13004, "The user is not in the team")
            val id = call.path.getValue("id").toInt()
            val result = store.find("test_results") { it.int("user_id") == user.int("id") && it.int("test_id") == id }
                ?: return@route StubReply.fail(1006, "No such test")
            ok(result.without("user_id", "test_id").apply { addProperty("id", id); addProperty("can_reward", 1) })
        },
        route("GET", "myteam/employees/{user_id}/surveys/{id}") { call, team ->
            val user = member(call, team) ?: return@route StubReply.fail(13004, "The user is not in the team")
            val id = call.path.getValue("id").toInt()
            val answers = store.find("survey_answers") { it.int("user_id") == user.int("id") && it.int("survey_id") == id }
                ?: return@route StubReply.fail(1006, "No such survey")
            ok(answers.without("user_id", "survey_id").apply { addProperty("id", id); addProperty("can_reward", 1) })
        }
    )

    /** A route of a manager's team: [handle] gets the team's manager id. */
    private fun route(method: String, pattern: String, handle: (StubCall, Int) -> StubReply) = StubRoute(method, pattern, auth = true) { call ->
        val caller = store.user(call.session.userId)
        if (caller?.int("user_type") != 1) return@StubRoute StubReply.fail(13003, "The user is not a manager")
        val asked = call.queryInt("manager_id") ?: call.session.userId
        if (asked != call.session.userId && asked !in subtreeMembers(call.session.userId)) {
            return@StubRoute StubReply.fail(13004, "The manager is not in the user's team")
        }
        handle(call, asked)
    }

    private fun ok(success: JsonElement) = StubReply.ok(success)

    private fun members(managerId: Int): List<JsonObject> = store.list("users").filter { it.int("manager_id") == managerId }

    private fun subtreeMembers(managerId: Int): Set<Int> =
        members(managerId).flatMap { listOf(it.int("id")!!) + subtreeMembers(it.int("id")!!) }.toSet()

    private fun member(call: StubCall, team: Int): JsonObject? =
        members(team).firstOrNull { it.int("id") == call.path.getValue("user_id").toInt() }

    private fun name(user: JsonObject) = "${user.string("firstname")} ${user.string("lastname")}"

    private fun groupIds(user: JsonObject): List<Int> = user.getAsJsonArray("groups")?.map { it.asJsonObject.int("id")!! }.orEmpty()

    /** [groupId] and the ids of all groups under it. */
    private fun subtree(groupId: Int): List<Int> =
        listOf(groupId) + store.list("groups").filter { it.int("parent_id") == groupId }.flatMap { subtree(it.int("id")!!) }

    private fun statistics(userId: Int) = store.list("learning_item_statistics").filter { it.int("user_id") == userId }
        .associateBy { it.string("learning_item_id") }

    private fun lastActive(userId: Int): Long = store.list("learning_item_statistics").filter { it.int("user_id") == userId }
        .maxOfOrNull { it.get("updated_at")?.asLong ?: 0L } ?: 0L

    private fun form(call: StubCall): Map<String, String> = call.raw.toString(Charsets.UTF_8).split('&').filter { it.isNotEmpty() }
        .map { it.split('=', limit = 2) }
        .associate { URLDecoder.decode(it[0], "UTF-8") to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }

    private fun select(id: Int, name: String) = JsonObject().apply {
        addProperty("id", id)
        addProperty("name", name)
    }

    private fun JsonObject.ids(name: String): List<Int>? = getAsJsonArray(name)?.map { it.asInt }

    private fun modules(call: StubCall): List<JsonObject> {
        val company = store.find("companies") { it.int("id") == call.session.companyId } ?: return emptyList()
        return company.getAsJsonObject("configuration").getAsJsonArray("modules").map { it.asJsonObject }
            .filter { it.string("type") in MODULE_TYPES && it.get("available")?.asBoolean != false }
            .map { JsonObject().apply { addProperty("id", it.int("id")); addProperty("type", it.string("type")); addProperty("name", it.string("title")) } }
    }

    /** The module of task [taskId]: the one whose items hold it, else the first tasks module. */
    private fun taskModule(taskId: Int?): Int? = store.find("module_items") { it.string("entity_type") == "task" && it.int("entity_id") == taskId }?.int("module_id")
        ?: store.list("companies").firstNotNullOfOrNull { company ->
            company.getAsJsonObject("configuration").getAsJsonArray("modules").map { it.asJsonObject }.firstOrNull { it.string("type") == "tasks" }?.int("id")
        }

    /** The list name of the filter that applies to a list of [types] (as the app names it). */
    private fun listName(types: List<String>): String = when (types.firstOrNull()) {
        "task" -> "team_materials_tasks"
        "events" -> "team_materials_events"
        "learning_programs", "trajectory" -> "team_materials_learning_materials"
        "tests" -> "team_materials_tests"
        "interviews" -> "team_materials_interviews"
        else -> "team_materials"
    }

    private fun filter(call: StubCall, name: String): JsonObject? =
        store.find(FILTERS) { it.int("user_id") == call.session.userId && it.string("name") == name }?.getAsJsonObject("filter")

    /** The materials of [moduleId] of [types], with how many of [users] have, completed or wait on them. */
    private fun materials(moduleId: Int?, types: List<String>, users: List<Int>): List<JsonObject> {
        val tasks = if ("task" in types) store.list("tasks").filter { taskModule(it.int("id")) == moduleId }.map { task ->
            val answers = store.list("task_answers").filter { it.int("task_id") == task.int("id") && it.int("user_id") in users }
            JsonObject().apply {
                addProperty("id", task.int("id"))
                addProperty("content_type", "task")
                addProperty("name", task.string("name"))
                addProperty("category_id", task.int("category_id"))
                addProperty("users", users.size)
                addProperty("completed", answers.filter { it.string("status") == "completed" }.map { it.int("user_id") }.toSet().size)
                addProperty("checking", answers.count { it.string("status") == "checking" })
            }
        } else emptyList()
        val learning = store.list("learning_items").filter { it.int("module_id") == moduleId && it.string("entity_type") in types }.map { item ->
            val rows = store.list("learning_item_statistics").filter { it.string("learning_item_id") == item.string("learning_item_id") && it.int("user_id") in users }
            JsonObject().apply {
                addProperty("id", item.int("entity_id"))
                addProperty("content_type", item.string("entity_type"))
                addProperty("name", item.string("name"))
                addProperty("category_id", item.int("category_id"))
                add("is_required", item.get("is_required"))
                addProperty("users", rows.size)
                addProperty("completed", rows.count { it.string("status") == "completed" })
                addProperty("checking", 0)
            }
        }
        return tasks + learning
    }

    /** The team's attempts at a material: a task's answers, else the members' progress rows. */
    private fun attempts(type: String, id: Int, team: List<JsonObject>): List<JsonObject> {
        val ids = team.map { it.int("id") }.toSet()
        if (type == "task") {
            return store.list("task_answers").filter { it.int("task_id") == id && it.int("user_id") in ids }
                .sortedByDescending { it.get("created_at").asLong }.map { attempt("task", it) }
        }
        val item = store.find("learning_items") { it.string("entity_type") == type && it.int("entity_id") == id } ?: return emptyList()
        return store.list("learning_item_statistics").filter { it.string("learning_item_id") == item.string("learning_item_id") && it.int("user_id") in ids }
            .map { row ->
                JsonObject().apply {
                    addProperty("id", id)
                    addProperty("module_id", item.int("module_id"))
                    addProperty("material_id", id)
                    addProperty("material_type", type)
                    addProperty("material_name", item.string("name"))
                    addProperty("user_id", row.int("user_id"))
                    addProperty("user_name", name(store.user(row.int("user_id")!!)!!))
                    addProperty("status", if (row.string("status") == "completed") "completed" else "not_started")
                    addProperty("created_at", row.int("updated_at") ?: 0)
                    addProperty("is_new", 0)
                }
            }
    }

    private fun attempt(type: String, answer: JsonObject) = JsonObject().apply {
        val task = store.find("tasks") { it.int("id") == answer.int("task_id") }
        addProperty("id", answer.int("id"))
        addProperty("module_id", taskModule(answer.int("task_id")))
        addProperty("material_id", answer.int("task_id"))
        addProperty("material_type", type)
        addProperty("material_name", task?.string("name"))
        addProperty("user_id", answer.int("user_id"))
        addProperty("user_name", name(store.user(answer.int("user_id")!!)!!))
        addProperty("status", answer.string("status"))
        addProperty("created_at", answer.get("created_at").asLong / 1000)
        addProperty("is_new", answer.int("is_new") ?: 0)
    }

    private fun checking(team: Int): List<JsonObject> {
        val ids = members(team).map { it.int("id") }.toSet()
        return store.list("task_answers").filter { it.int("user_id") in ids && it.string("status") == "checking" }
    }

    /** Answer [id] of a member of [team]. */
    private fun answer(id: Int, team: Int): JsonObject? {
        val ids = members(team).map { it.int("id") }.toSet()
        return store.find("task_answers") { it.int("id") == id && it.int("user_id") in ids }
    }

    /** An answer as the reviewing manager [callerId] sees it. */
    private fun question(answer: JsonObject, callerId: Int, team: Int): JsonObject {
        val task = store.find("tasks") { it.int("id") == answer.int("task_id") }!!
        val user = store.user(answer.int("user_id")!!)!!
        val values = answer.getAsJsonArray("answers")?.associateBy { it.asJsonObject.int("id") }.orEmpty()
        val comments = answer.getAsJsonObject("field_comments") ?: JsonObject()
        return JsonObject().apply {
            addProperty("id", answer.int("id"))
            add("user", JsonObject().apply {
                addProperty("id", user.int("id"))
                addProperty("first_name", user.string("firstname"))
                addProperty("last_name", user.string("lastname"))
                add("avatar", user.get("avatar"))
            })
            addProperty("status", answer.string("status"))
            addProperty("comment", answer.string("comment"))
            addProperty("created_at", answer.get("created_at").asLong)
            add("task", JsonObject().apply {
                addProperty("name", task.string("name"))
                addProperty("description", task.string("description"))
                add("image", JsonObject())
            })
            addProperty("is_check_required_by_manager", team == callerId)
            answer.getAsJsonObject("reviewer")?.let { reviewer -> add("reviewer", reviewer.deepCopy().apply { addProperty("is_deleted", 0) }) }
            addProperty("is_new", answer.int("is_new") ?: 0)
            add("fields", task.getAsJsonArray("fields").map { it.asJsonObject }.map { field ->
                val id = field.int("id")!!
                val value = values[id]?.asJsonObject
                JsonObject().apply {
                    addProperty("id", id)
                    addProperty("type", field.string("type"))
                    addProperty("name", field.string("question"))
                    addProperty("comment", value?.string("comment"))
                    addProperty("value", value?.string("value"))
                    addProperty("file_size", value?.get("file_size")?.asLong ?: 0L)
                    add("option_ids", value?.getAsJsonArray("option_ids") ?: JsonArray())
                    add("options", field.getAsJsonArray("options") ?: JsonArray())
                    addProperty("is_multiple_choice_allowed", field.int("is_multiple_choice_allowed") ?: 0)
                    add("reviewer_comments", comments.getAsJsonArray(id.toString())?.deepCopy() ?: JsonArray())
                }
            }.toJsonArray())
        }
    }

    private fun review(call: StubCall, team: Int): StubReply {
        val answer = answer(call.path.getValue("id").toInt(), team) ?: return StubReply.fail(13007, "The answer is not available")
        if (answer.string("status") != "checking") return StubReply.fail(13006, "The answer is reviewed already")
        val form = form(call)
        val status = when (form["status"]) {
            "accepted" -> "completed"
            "failed" -> "failed"
            "rejected" -> "refinement"
            else -> return StubReply.fail(1001, "Choose a decision")
        }
        val comment = form["comment"].orEmpty()
        val fieldComments = JsonParser.parseString(form["fields"] ?: "[]").asJsonArray.map { it.asJsonObject }
            .filter { !it.string("comment").isNullOrBlank() }
        if (status == "refinement" && comment.isBlank() && fieldComments.isEmpty()) {
            return StubReply.fail(1001, "A comment is required to send the answer back")
        }
        val caller = store.user(call.session.userId)!!
        val reviewer = JsonObject().apply {
            addProperty("id", call.session.userId)
            addProperty("name", name(caller))
            addProperty("type", "manager")
        }
        val now = (System.currentTimeMillis() / 1000).toInt()
        val comments = answer.getAsJsonObject("field_comments") ?: JsonObject().also { answer.add("field_comments", it) }
        fieldComments.forEach { field ->
            val list = comments.getAsJsonArray(field.int("id").toString()) ?: JsonArray().also { comments.add(field.int("id").toString(), it) }
            list.add(JsonObject().apply {
                addProperty("id", nextCommentId())
                addProperty("text", field.string("comment"))
                addProperty("send_time", now)
                add("user", reviewer)
            })
        }
        answer.addProperty("status", status)
        answer.addProperty("comment", comment)
        answer.addProperty("review_date", now)
        answer.addProperty("has_status_changed", 1)
        answer.addProperty("is_new", 0)
        answer.add("reviewer", reviewer)
        return ok(JsonPrimitive(true))
    }

    private fun nextCommentId(): Int = (store.list("task_answers").flatMap { answer ->
        answer.getAsJsonObject("field_comments")?.entrySet()?.flatMap { (_, list) -> list.asJsonArray.map { it.asJsonObject.int("id") ?: 0 } }.orEmpty()
    }.maxOrNull() ?: 0) + 1

    private fun employeeMaterial(id: Int, type: String, name: String, percent: Int, status: String, updatedAt: Int) = JsonObject().apply {
        addProperty("id", id)
        addProperty("type", type)
        addProperty("name", name)
        addProperty("percent", percent)
        addProperty("status", status)
        addProperty("updated_at", updatedAt)
        addProperty("attempt_id", 0)
    }

    companion object {
        const val FILTERS = "team_filters"

        /** The module types whose materials a manager follows. */
        val MODULE_TYPES = setOf("learning_materials", "tests", "tasks", "events", "interviews")
    }
}
