// Stand-in of the company REST server (not the real server): learning items (programs and tracks),
// their categories, tags, the caller's statistics, track nodes, program pages with their materials
// and offline packages, material statistics, comments and reviews.
package com.elberex.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.net.URI
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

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
 *   ("lp_material_statistics", one per material: the best by points, then percent, with the last
 *   attempt's number), answered as stored
 * - GET learning_programs/{id}?module_id=M: program {id} whole: the fields of its learning item, its
 *   "sections" with their materials ("lp_programs"), the caller's "material_statistics" and
 *   "statistic" (worked out from the material statistics once there are any, and kept as the
 *   caller's statistic of the item), and an "offline" package per quality of "offline_qualities"
 * - GET learning_programs/{id}/offline/{quality}.zip: that package (a zip of the program and its
 *   materials, with the file this server serves for each material at its url's path)
 * - GET learning_programs/longreads/{uuid}.md (or .html): the text of a longread page (its "text"
 *   in "lp_programs")
 * - GET learning_programs/videos/{name}-{seconds}.wav: a silent track of that many seconds (a video
 *   material's file; the stand-in makes no picture)
 * - GET comments?entity_type&entity_id: `{"comments"}` of a program or track ("lp_comments"); POST
 *   comments {"entity_type", "entity_id", "text"}: the caller's comment (a blank one is refused),
 *   counted in the item's "count_comments"
 * - GET reviews?entity_type&entity_id&page: the reviews of a program or track, newest first, with
 *   their authors' names and a "summary" (average, count, "marks" per star, the caller's "my_mark")
 * - GET reviews/my?entity_type&entity_id, POST reviews: the caller's review ("lp_reviews"); a
 *   review marks the caller's statistic of the item "user_has_feedback"
 */
class LearningProgramsRoutes(private val store: StubStore, private val baseUrl: () -> String, private val file: (String) -> ByteArray?) {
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
                val sentOne = element.asJsonObject
                val materialId = sentOne.int("material_id") ?: throw IllegalArgumentException("material_id is required")
                val kept = store.find(MATERIAL_STATISTICS) { it.int("user_id") == call.session.userId && it.int("material_id") == materialId }
                val best = compareBy<JsonObject>({ it.int("points") ?: 0 }, { it.int("percent") ?: 0 })
                val statistic = (if (kept != null && best.compare(kept, sentOne) > 0) kept.without("user_id") else sentOne.deepCopy())
                    .apply { addProperty("attempt", maxOf(kept?.int("attempt") ?: 0, sentOne.int("attempt") ?: 0)) }
                store.remove(MATERIAL_STATISTICS) { it.int("user_id") == call.session.userId && it.int("material_id") == materialId }
                store.add(MATERIAL_STATISTICS, statistic.deepCopy().apply { addProperty("user_id", call.session.userId) })
                statistic
            }
            StubReply.ok(stored.toJsonArray())
        },
        StubRoute("GET", "learning_programs/{id}", auth = true) { call ->
            val id = call.path.getValue("id").toIntOrNull() ?: throw IllegalArgumentException("A program id is expected")
            program(id, call.session.userId)?.let { StubReply.ok(it) } ?: StubReply.fail(1004, "No such program")
        },
        StubRoute("GET", "learning_programs/{id}/offline/{file}", auth = false) { call ->
            val id = call.path.getValue("id").toIntOrNull()
            val quality = call.path.getValue("file").removeSuffix(".zip")
            id?.let { offlinePackage(it, quality) }?.let { StubReply.file(it, "application/zip") }
                ?: StubReply(404, StubReply.envelope(null, 404, "No such file"))
        },
        StubRoute("GET", "learning_programs/longreads/{file}", auth = false) { call ->
            val uuid = call.path.getValue("file").substringBeforeLast('.')
            longreadPage(uuid)?.let { StubReply.file(it.string("text").orEmpty().toByteArray(), pageMime(it)) }
                ?: StubReply(404, StubReply.envelope(null, 404, "No such file"))
        },
        StubRoute("GET", "learning_programs/videos/{file}", auth = false) { call ->
            val seconds = call.path.getValue("file").substringBeforeLast('.').substringAfterLast('-').toIntOrNull()
            seconds?.takeIf { it in 1..600 }?.let { StubReply.file(silence(it), "audio/wav") }
                ?: StubReply(404, StubReply.envelope(null, 404, "No such file"))
        },
        StubRoute("GET", "comments", auth = true) { call ->
            val itemId = "${call.query["entity_type"]?.firstOrNull()}_${call.queryInt("entity_id")}"
            val comments = store.list(COMMENTS).filter { it.string("learning_item_id") == itemId }
                .sortedBy { it.int("created_at") ?: 0 }.map { it.without("learning_item_id") }
            StubReply.ok(JsonObject().apply { add("comments", comments.toJsonArray()) })
        },
        StubRoute("POST", "comments", auth = true) { call ->
            val body = call.bodyObject()
            val itemId = "${body.string("entity_type")}_${body.int("entity_id")}"
            val item = store.find("learning_items") { it.string("learning_item_id") == itemId } ?: return@StubRoute StubReply.fail(1004, "No such item")
            val text = body.string("text")?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("text is required")
            val user = store.user(call.session.userId)
            val now = System.currentTimeMillis() / 1000
            val comment = JsonObject().apply {
                addProperty("id", (store.list(COMMENTS).maxOfOrNull { it.int("id") ?: 0 } ?: 0) + 1)
                addProperty("author_name", listOfNotNull(user?.string("firstname"), user?.string("lastname")).joinToString(" "))
                addProperty("text", text)
                addProperty("created_at", now)
            }
            store.add(COMMENTS, comment.deepCopy().apply { addProperty("learning_item_id", itemId) })
            // the item's count goes with its next sync
            item.addProperty("count_comments", store.list(COMMENTS).count { it.string("learning_item_id") == itemId })
            item.addProperty("updated_at", now)
            StubReply.ok(comment)
        },
        StubRoute("GET", "reviews/my", auth = true) { call ->
            val itemId = "${call.query["entity_type"]?.firstOrNull()}_${call.queryInt("entity_id")}"
            store.find(REVIEWS) { it.int("user_id") == call.session.userId && reviewItemId(it) == itemId }
                ?.let { StubReply.ok(it.without("user_id")) } ?: StubReply.fail(1004, "No review yet")
        },
        StubRoute("GET", "reviews", auth = true) { call ->
            val itemId = "${call.query["entity_type"]?.firstOrNull()}_${call.queryInt("entity_id")}"
            val reviews = store.list(REVIEWS).filter { reviewItemId(it) == itemId }
                .sortedByDescending { it.int("updated_at") ?: 0 }
            val (slice, meta) = page(reviews.map { review ->
                review.deepCopy().apply {
                    val user = review.int("user_id")?.let(store::user)
                    addProperty("user_name", listOfNotNull(user?.string("firstname"), user?.string("lastname")).joinToString(" "))
                    user?.get("avatar")?.let { add("image", JsonObject().apply { add("origin", it) }) }
                }
            }, call.queryInt("page") ?: 1, 20)
            StubReply.ok(JsonObject().apply {
                add("reviews", slice)
                add("meta", meta)
                add("summary", JsonObject().apply {
                    val marks = reviews.mapNotNull { it.int("mark") }
                    addProperty("average", if (marks.isEmpty()) 0.0 else marks.average())
                    addProperty("count", marks.size)
                    add("marks", JsonArray().apply { (1..5).forEach { mark -> add(marks.count { it == mark }) } })
                    reviews.firstOrNull { it.int("user_id") == call.session.userId }?.int("mark")?.let { addProperty("my_mark", it) }
                })
            })
        },
        StubRoute("POST", "reviews", auth = true) { call ->
            val review = call.bodyObject()
            val mark = review.int("mark")
            require(mark != null && mark in 1..5) { "mark must be 1 to 5" }
            val itemId = reviewItemId(review)
            val previous = store.find(REVIEWS) { it.int("user_id") == call.session.userId && reviewItemId(it) == itemId }
            store.remove(REVIEWS) { it.int("user_id") == call.session.userId && reviewItemId(it) == itemId }
            val now = System.currentTimeMillis() / 1000
            store.add(REVIEWS, review.deepCopy().apply {
                addProperty("user_id", call.session.userId)
                addProperty("status", "active")
                addProperty("created_at", previous?.int("created_at") ?: now)
                addProperty("updated_at", now)
            })
            store.find("learning_item_statistics") { it.int("user_id") == call.session.userId && it.string("learning_item_id") == itemId }
                ?.addProperty("user_has_feedback", true)
            StubReply.ok(review)
        },
    )

    /** Program [id] as its page loads it for [userId]; null when there is no such program. */
    private fun program(id: Int, userId: Int): JsonObject? {
        val itemId = "learning_programs_$id"
        val item = store.find("learning_items") { it.string("learning_item_id") == itemId } ?: return null
        val content = store.find(PROGRAMS) { it.int("id") == id }
        val sections = content?.getAsJsonArray("sections") ?: JsonArray()
        val materialIds = materials(sections).mapNotNull { it.int("id") }.toSet()
        val materialStatistics = store.list(MATERIAL_STATISTICS)
            .filter { it.int("user_id") == userId && it.int("material_id") in materialIds }
            .map { it.without("user_id") }
        val module = item.int("module_id")
        return item.without("learning_item_id", "entity_id", "entity_type", "category_id", "tags").apply {
            addProperty("id", id)
            store.find("lp_categories") { it.int("module_id") == module && it.int("id") == item.int("category_id") }
                ?.let { add("category", it.without("module_id", "type")) }
            val tags = item.getAsJsonArray("tags")?.map { it.asInt }.orEmpty()
            add("tags", store.list("lp_tags").filter { it.int("module_id") == module && it.int("id") in tags }
                .map { it.without("module_id") }.toJsonArray())
            addProperty("count_comments", store.list(COMMENTS).count { it.string("learning_item_id") == itemId })
            add("sections", withPageFiles(sections))
            add("material_statistics", materialStatistics.toJsonArray())
            statistic(userId, item, sections, materialStatistics)?.let { add("statistic", it) }
            val qualities = content?.getAsJsonArray("offline_qualities")?.map { it.asString }.orEmpty()
            add("offline", qualities.map { quality ->
                JsonObject().apply {
                    addProperty("quality", quality)
                    addProperty("url", "${baseUrl()}/learning_programs/$id/offline/$quality.zip")
                    addProperty("size", offlinePackage(id, quality)?.size ?: 0)
                }
            }.toJsonArray())
        }
    }

    /**
     * The caller's statistic of a program: once materials have statistics, the share of materials
     * completed, their points, and "completed" when every required material (every material, when
     * none is required) is, else "in_progress"; kept as the caller's statistic of the item.
     */
    private fun statistic(userId: Int, item: JsonObject, sections: JsonArray, materialStatistics: List<JsonObject>): JsonObject? {
        val itemId = item.string("learning_item_id")
        val stored = store.find("learning_item_statistics") { it.int("user_id") == userId && it.string("learning_item_id") == itemId }
        if (materialStatistics.isEmpty()) return stored?.without("user_id", "module_id", "learning_item_id")
        val all = materials(sections)
        val completed = materialStatistics.filter { it.string("status") == "completed" }.mapNotNull { it.int("material_id") }.toSet()
        val required = all.filter { it.get("is_required")?.asBoolean == true }.ifEmpty { all }
        val statistic = (stored ?: JsonObject().also {
            it.addProperty("user_id", userId)
            it.addProperty("module_id", item.int("module_id"))
            it.addProperty("learning_item_id", itemId)
            it.addProperty("learning_item_entity_id", item.int("entity_id"))
            it.addProperty("learning_item_entity_type", "learning_program")
            store.add("learning_item_statistics", it)
        }).apply {
            addProperty("percent", if (all.isEmpty()) 0 else 100 * all.count { it.int("id") in completed } / all.size)
            addProperty("points", materialStatistics.sumOf { it.int("points") ?: 0 })
            addProperty("status", if (required.all { it.int("id") in completed }) "completed" else "in_progress")
            addProperty("updated_at", System.currentTimeMillis() / 1000)
        }
        return statistic.without("user_id", "module_id", "learning_item_id")
    }

    /**
     * [sections] as the app loads them: each longread page ("lp_programs" holds its "text") gives
     * the url of its file instead, "learning_programs/longreads/{uuid}.md" (or ".html"); a video's
     * file (and its interactions' clips) given from "/learning_programs/" is on this server.
     */
    private fun withPageFiles(sections: JsonArray): JsonArray = sections.deepCopy().apply {
        materials(this).forEach { material ->
            (listOf(material) + material.getAsJsonArray("interactions")?.map { it.asJsonObject }.orEmpty()).forEach { item ->
                item.getAsJsonObject("video")?.let { video ->
                    video.string("url")?.takeIf { it.startsWith("/learning_programs/") }?.let { video.addProperty("url", baseUrl() + it) }
                }
            }
            material.getAsJsonArray("pages")?.forEach { element ->
                val page = element.asJsonObject
                val text = page.string("text").orEmpty()
                page.remove("text")
                page.add("file", JsonObject().apply {
                    addProperty("url", "${baseUrl()}/learning_programs/longreads/${page.string("uuid")}.${if (page.string("type") == "markdown") "md" else "html"}")
                    addProperty("size", text.toByteArray().size)
                })
            }
        }
    }

    private fun longreadPage(uuid: String): JsonObject? =
        store.list(PROGRAMS).flatMap { materials(it.getAsJsonArray("sections") ?: JsonArray()) }
            .flatMap { it.getAsJsonArray("pages")?.map { page -> page.asJsonObject }.orEmpty() }
            .firstOrNull { it.string("uuid") == uuid }

    private fun pageMime(page: JsonObject) = if (page.string("type") == "markdown") "text/markdown" else "text/html"

    private fun materials(sections: JsonArray): List<JsonObject> =
        sections.flatMap { it.asJsonObject.getAsJsonArray("materials")?.map { m -> m.asJsonObject }.orEmpty() }

    /**
     * The offline package of program [id] in [quality]: the program's sections, a file per material
     * and the material's own file (its "url", a video's file) at that url's path.
     */
    private fun offlinePackage(id: Int, quality: String): ByteArray? {
        val content = store.find(PROGRAMS) { it.int("id") == id } ?: return null
        if (content.getAsJsonArray("offline_qualities")?.any { it.asString == quality } != true) return null
        val bytes = ByteArrayOutputStream()
        val paths = mutableSetOf<String>()
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("program.json"))
            zip.write(content.toString().toByteArray())
            materials(content.getAsJsonArray("sections")).forEach { material ->
                zip.putNextEntry(ZipEntry("materials/${material.int("id")}.json"))
                // The "hd" package keeps each material at a higher resolution: here, four copies.
                repeat(if (quality == "hd") 4 else 1) { zip.write(material.toString().toByteArray()) }
                val url = material.string("url") ?: material.getAsJsonObject("video")?.string("url")
                val path = url?.let { URI(it).path?.trim('/') }?.takeIf(paths::add) ?: return@forEach
                file(path)?.let { zip.putNextEntry(ZipEntry(path)); zip.write(it) }
            }
        }
        return bytes.toByteArray()
    }

    /**
     * A silent track of [seconds] (8 kHz, 8-bit mono WAV): the stand-in's "video" (it makes no
     * picture), which the app's player plays through to its end.
     */
    private fun silence(seconds: Int): ByteArray {
        val samples = 8000 * seconds
        val out = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        out.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVE".toByteArray())
        out.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
        out.put("data".toByteArray()).putInt(samples)
        repeat(samples) { out.put(128.toByte()) }
        return out.array()
    }

    private fun reviewItemId(review: JsonObject) = "${review.string("entity_type")}_${review.int("entity_id")}"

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
        const val PROGRAMS = "lp_programs"
        const val COMMENTS = "lp_comments"
        const val REVIEWS = "lp_reviews"
    }
}
