// Stand-in of the company REST server (not the real server): the info catalogue and its search.
package com.elberex.stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * The data file's "info_categories" ({"id", "name", "order", "subcategories": [{"id", "name",
 * "order", "materials": [{"id", "name", "content", "image", "attachment", "attachment_name",
 * "link", "custom_settings"}]}]}), each material with the caller's "statistic" ({"id",
 * "view_date", "is_new"}: from what the caller reported with PUT infos/statistics, kept in
 * "info_views" and "info_seen"). GET infos/categories (only "category_id" when given),
 * GET infos/materials/{id} (with its "category_id" and "subcategory_id"), and GET search for type
 * "info": the materials whose name or content holds "query" (any case), 10 a page.
 */
class InfoRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "infos/categories", auth = true) { call ->
            val id = call.queryInt("category_id")
            StubReply.ok(store.list("info_categories").filter { id == null || it.int("id") == id }
                .map { withStatistics(it, call.session.userId) }.toJsonArray())
        },
        StubRoute("GET", "infos/materials/{id}", auth = true) { call ->
            val id = call.path.getValue("id").toInt()
            val found = materials().firstOrNull { it.third.int("id") == id } ?: return@StubRoute StubReply.fail(404, "No such material")
            StubReply.ok(material(found.third, call.session.userId).apply {
                addProperty("category_id", found.first)
                addProperty("subcategory_id", found.second)
            })
        },
        StubRoute("PUT", "infos/statistics", auth = true) { call ->
            val body = call.bodyObject()
            val views = body.getAsJsonArray("views")?.map { it.asJsonObject }.orEmpty()
            val seen = body.getAsJsonArray("is_new")?.map { it.asJsonObject }.orEmpty()
            views.forEach { view ->
                val id = view.int("id") ?: throw IllegalArgumentException("id is required")
                if (store.find("info_views") { it.int("user_id") == call.session.userId && it.int("id") == id } == null) {
                    store.add("info_views", JsonObject().apply {
                        addProperty("user_id", call.session.userId)
                        addProperty("id", id)
                        addProperty("date", view.int("date") ?: 0)
                    })
                }
            }
            seen.forEach { item ->
                store.add("info_seen", JsonObject().apply {
                    addProperty("user_id", call.session.userId)
                    addProperty("id", item.int("id") ?: throw IllegalArgumentException("id is required"))
                })
            }
            StubReply.ok(JsonPrimitive(views.size + seen.size))
        },
        StubRoute("GET", "search", auth = true) { call ->
            val query = call.query["query"]?.firstOrNull().orEmpty()
            val page = call.queryInt("page") ?: 1
            val found = if ("info" !in call.query["types"].orEmpty()) emptyList() else materials().filter { (_, _, material) ->
                listOfNotNull(material.string("name"), material.string("content")).any { it.contains(query, ignoreCase = true) }
            }.map { (categoryId, subcategoryId, material) ->
                material(material, call.session.userId).apply {
                    add("additional_data", JsonObject().apply {
                        addProperty("category_id", categoryId)
                        addProperty("subcategory_id", subcategoryId)
                        addProperty("subcategory_name", subcategoryName(subcategoryId))
                    })
                }
            }
            val (items, meta) = page(found, page, 10)
            StubReply.ok(JsonObject().apply {
                add("items", items)
                add("meta", meta)
            })
        }
    )

    /** Every material with its category and subcategory ids. */
    private fun materials(): List<Triple<Int?, Int?, JsonObject>> = store.list("info_categories").flatMap { category ->
        category.getAsJsonArray("subcategories").map { it.asJsonObject }.flatMap { subcategory ->
            subcategory.getAsJsonArray("materials").map { Triple(category.int("id"), subcategory.int("id"), it.asJsonObject) }
        }
    }

    private fun subcategoryName(id: Int?): String? = store.list("info_categories")
        .flatMap { c -> c.getAsJsonArray("subcategories").map { it.asJsonObject } }
        .firstOrNull { it.int("id") == id }?.string("name")

    private fun withStatistics(category: JsonObject, userId: Int) = category.deepCopy().apply {
        getAsJsonArray("subcategories").forEach { subcategory ->
            val materials = subcategory.asJsonObject.getAsJsonArray("materials")
            val copies = materials.map { material(it.asJsonObject, userId) }
            subcategory.asJsonObject.add("materials", copies.toJsonArray())
        }
    }

    private fun material(material: JsonObject, userId: Int) = material.deepCopy().apply {
        val id = material.int("id")
        add("statistic", JsonObject().apply {
            addProperty("id", id)
            addProperty("view_date", store.find("info_views") { it.int("user_id") == userId && it.int("id") == id }?.int("date") ?: 0)
            addProperty("is_new", store.find("info_seen") { it.int("user_id") == userId && it.int("id") == id } == null)
        })
    }
}
