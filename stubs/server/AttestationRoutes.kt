// Stand-in of the company REST server (not the real server): the evaluations (levels, tests,
// interviews and the user's records of them) and the competency tests.
package com.elberex.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The company's test levels ("test_levels"), tests with their questions ("evaluation_tests"),
 * interview levels and interviews ("interview_levels", "interviews") and competency tests
 * ("competencies"), each with "company_id"; the users' records in "evaluation_statistics",
 * "interview_statistics" and "competency_statistics" (each with "user_id" and the entity's "id").
 * A level is open when it is the first, or when each test of the level before it is passed
 * (its best points reach the pass mark, "percent_good" of the test's settings over the module's,
 * 70 by default) or has no turns left. A posted record replaces the user's one and gets the
 * server's time; a passed test with a "certificate" gives the user that certificate, which is kept
 * with the user's "certificates" (the "tests" group of the evaluations module).
 */
class AttestationRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "evaluations/levels", auth = true) { call ->
            val levels = companyItems(call, TEST_LEVELS).sortedBy { it.int("order") }
            var open = true
            StubReply.ok(levels.map { level ->
                val available = open
                open = open && tests(call).filter { it.int("level_id") == level.int("id") }.all { isDone(call, it) }
                level.without("company_id").apply { addProperty("is_available", if (available) 1 else 0) }
            }.toJsonArray())
        },
        StubRoute("GET", "evaluations/tests", auth = true) { call ->
            StubReply.ok(tests(call).map { decorated(call, it).without("questions") }.toJsonArray())
        },
        StubRoute("GET", "evaluations/tests/statistics", auth = true) { call ->
            StubReply.ok(records(call, TEST_RECORDS).toJsonArray())
        },
        StubRoute("POST", "evaluations/tests/statistics", auth = true) { call ->
            val posted = call.body?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }
                ?: throw IllegalArgumentException("A list of records is expected")
            StubReply.ok(posted.map { record ->
                val test = tests(call).find { it.int("id") == record.int("id") }
                    ?: throw IllegalArgumentException("No such test: ${record.int("id")}")
                keep(call, TEST_RECORDS, record).apply {
                    test.getAsJsonObject("certificate")?.takeIf { isPassed(call, test, this) }?.let {
                        add("certificate", it)
                        keepCertificate(call, test, it)
                    }
                }
            }.toJsonArray())
        },
        StubRoute("GET", "evaluations/tests/{id}", auth = true) { call ->
            val test = tests(call).find { it.int("id") == call.path.getValue("id").toIntOrNull() }
                ?: return@StubRoute StubReply.fail(1004, "No such test")
            StubReply.ok(decorated(call, test))
        },
        StubRoute("GET", "evaluations/interviews/levels", auth = true) { call ->
            StubReply.ok(companyItems(call, INTERVIEW_LEVELS).map { it.without("company_id") }.toJsonArray())
        },
        StubRoute("GET", "evaluations/interviews", auth = true) { call ->
            StubReply.ok(companyItems(call, INTERVIEWS).map { interview ->
                interview.without("company_id").apply {
                    addProperty("is_new", ProcessEventsRoutes.isNew(store, call.session.userId, "interview", interview.int("id")!!))
                }
            }.toJsonArray())
        },
        StubRoute("GET", "evaluations/interviews/statistics", auth = true) { call ->
            StubReply.ok(records(call, INTERVIEW_RECORDS).toJsonArray())
        },
        StubRoute("GET", "competencies/tests", auth = true) { call ->
            StubReply.ok(companyItems(call, COMPETENCIES).map { test ->
                test.without("company_id").apply {
                    addProperty("is_new", ProcessEventsRoutes.isNew(store, call.session.userId, "competency", test.int("id")!!))
                }
            }.toJsonArray())
        },
        StubRoute("GET", "competencies/statistics", auth = true) { call ->
            StubReply.ok(records(call, COMPETENCY_RECORDS).toJsonArray())
        },
        StubRoute("POST", "competencies/statistics", auth = true) { call ->
            val posted = call.body?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }
                ?: throw IllegalArgumentException("A list of records is expected")
            StubReply.ok(posted.map { keep(call, COMPETENCY_RECORDS, it) }.toJsonArray())
        }
    )

    private fun companyItems(call: StubCall, name: String) =
        store.list(name).filter { it.int("company_id") == call.session.companyId }

    private fun tests(call: StubCall) = companyItems(call, TESTS)

    /** A test for the user: with its "new" mark, and "checked" while a reviewer's check is unseen. */
    private fun decorated(call: StubCall, test: JsonObject): JsonObject = test.without("company_id", "certificate").apply {
        val id = test.int("id")!!
        addProperty("is_new", ProcessEventsRoutes.isNew(store, call.session.userId, "test", id))
        val reviewed = record(call, TEST_RECORDS, id)?.int("is_reviewed") == 1
        val seen = store.find("process_events") {
            it.int("user_id") == call.session.userId && it.string("type") == "CheckedView" && it.int("entity_id") == id
        } != null
        addProperty("is_checked", if (reviewed && !seen) 1 else 0)
    }

    private fun records(call: StubCall, name: String) =
        store.list(name).filter { it.int("user_id") == call.session.userId }.map { it.without("user_id") }

    private fun record(call: StubCall, name: String, id: Int): JsonObject? =
        store.find(name) { it.int("user_id") == call.session.userId && it.int("id") == id }

    /** Replaces the user's record of [posted]'s entity by it, stamped with a time later than any before. */
    private fun keep(call: StubCall, name: String, posted: JsonObject): JsonObject {
        val id = posted.int("id") ?: throw IllegalArgumentException("id is required")
        val last = store.list(name).maxOfOrNull { it.get("timestamp")?.asLong ?: 0L } ?: 0L
        val kept = posted.deepCopy().apply {
            addProperty("timestamp", maxOf(System.currentTimeMillis() / 1000, last + 1))
        }
        store.remove(name) { it.int("user_id") == call.session.userId && it.int("id") == id }
        store.add(name, kept.deepCopy().apply { addProperty("user_id", call.session.userId) })
        return kept
    }

    /** Passed, or no turns left: the test does not hold back the next level. */
    private fun isDone(call: StubCall, test: JsonObject): Boolean {
        val record = record(call, TEST_RECORDS, test.int("id")!!)
        val turnsLeft = (record?.int("current_turn") ?: 0) < (test.int("turns_count") ?: 0)
        return maxScores(test) == 0 || !turnsLeft || (record != null && isPassed(call, test, record))
    }

    private fun isPassed(call: StubCall, test: JsonObject, record: JsonObject): Boolean {
        val max = maxScores(test)
        return max > 0 && (record.int("user_scores") ?: 0) * 100f / max >= percentGood(call, test)
    }

    private fun maxScores(test: JsonObject) = (test.getAsJsonArray("questions")?.size() ?: 0) * (test.int("scores") ?: 0)

    private fun percentGood(call: StubCall, test: JsonObject): Int =
        test.getAsJsonObject("settings")?.int("percent_good")
            ?: module(call)?.getAsJsonObject("default_settings")?.int("percent_good")
            ?: 70

    private fun module(call: StubCall): JsonObject? =
        store.find("companies") { it.int("id") == call.session.companyId }
            ?.getAsJsonObject("configuration")?.getAsJsonArray("modules")
            ?.map { it.asJsonObject }?.find { it.string("type") == "evaluations" }

    /** Adds [certificate] of [test] to the user's certificates, as GET certificates lists them, once. */
    private fun keepCertificate(call: StubCall, test: JsonObject, certificate: JsonObject) {
        val moduleId = module(call)?.int("id") ?: return
        val group = store.find("certificates") {
            it.int("user_id") == call.session.userId && it.string("entity_type") == "tests" && it.int("module_id") == moduleId
        } ?: JsonObject().apply {
            addProperty("user_id", call.session.userId)
            addProperty("entity_type", "tests")
            addProperty("module_id", moduleId)
            addProperty("module_name", module(call)?.string("title"))
            add("items", JsonArray())
            store.add("certificates", this)
        }
        val items = group.getAsJsonArray("items")
        if (items.none { it.asJsonObject.int("id") == certificate.int("id") }) {
            items.add(certificate.deepCopy().apply { addProperty("entity_id", test.int("id")) })
        }
    }

    private companion object {
        const val TEST_LEVELS = "test_levels"
        const val TESTS = "evaluation_tests"
        const val TEST_RECORDS = "evaluation_statistics"
        const val INTERVIEW_LEVELS = "interview_levels"
        const val INTERVIEWS = "interviews"
        const val INTERVIEW_RECORDS = "interview_statistics"
        const val COMPETENCIES = "competencies"
        const val COMPETENCY_RECORDS = "competency_statistics"
    }
}
