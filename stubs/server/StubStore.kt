// Stand-in of the company REST server (not the real server): its in-memory data and sessions.
package com.elberex.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.UUID

/**
 * The data file's top-level arrays ("companies", "users", "messages", ...) kept in memory; what the
 * app posts is added to arrays of its own ("process_events", "likes", "unblocked_messages").
 * Access is synchronized: the HTTP server may serve requests on several threads.
 */
class StubStore(dataFile: File) {
    private val data: JsonObject = dataFile.reader().use { JsonParser.parseReader(it).asJsonObject }
    private val sessions = ArrayList<Session>()

    /** The data file's "access_token_lifetime": seconds an access token lives; none: until expired. */
    private val lifetime: Long? = data.get("access_token_lifetime")?.asLong

    /**
     * One login: tokens of [userId] in [companyId]; [expired], or the time passing [expireTime]
     * (Unix seconds; null: never), ends the access token only.
     */
    class Session(val userId: Int, val companyId: Int, val accessToken: String, val refreshToken: String, val expireTime: Long?) {
        var expired = false
    }

    @Synchronized
    fun list(name: String): List<JsonObject> = data.getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

    @Synchronized
    fun add(name: String, item: JsonObject) {
        (data.getAsJsonArray(name) ?: JsonArray().also { data.add(name, it) }).add(item)
    }

    /** Drops the items of [name] that [predicate] accepts. */
    @Synchronized
    fun remove(name: String, predicate: (JsonObject) -> Boolean) {
        data.getAsJsonArray(name)?.removeAll { predicate(it.asJsonObject) }
    }

    /** Whether a text anywhere in the data is accepted by [predicate]. */
    @Synchronized
    fun names(predicate: (String) -> Boolean): Boolean = names(data, predicate)

    private fun names(element: JsonElement, predicate: (String) -> Boolean): Boolean = when {
        element.isJsonObject -> element.asJsonObject.entrySet().any { names(it.value, predicate) }
        element.isJsonArray -> element.asJsonArray.any { names(it, predicate) }
        element.isJsonPrimitive -> element.asJsonPrimitive.isString && predicate(element.asString)
        else -> false
    }

    fun find(name: String, predicate: (JsonObject) -> Boolean): JsonObject? = list(name).firstOrNull(predicate)

    fun user(id: Int): JsonObject? = find("users") { it.int("id") == id }

    @Synchronized
    fun openSession(userId: Int, companyId: Int): Session =
        Session(userId, companyId, newToken(), newToken(), lifetime?.let { System.currentTimeMillis() / 1000 + it }).also { sessions += it }

    /** The live session of an access token, or null when the token is unknown or expired. */
    @Synchronized
    fun session(accessToken: String): Session? = sessions.firstOrNull {
        it.accessToken == accessToken && !it.expired && (it.expireTime ?: Long.MAX_VALUE) > System.currentTimeMillis() / 1000
    }

    /** Replaces the session of [refreshToken] by a new one (new tokens); null when the token is unknown. */
    @Synchronized
    fun refresh(refreshToken: String): Session? {
        val old = sessions.firstOrNull { it.refreshToken == refreshToken } ?: return null
        sessions -= old
        return openSession(old.userId, old.companyId)
    }

    @Synchronized
    fun expireAccessTokens() = sessions.forEach { it.expired = true }

    private fun newToken() = UUID.randomUUID().toString()
}

fun JsonObject.int(name: String): Int? = get(name)?.takeIf { it.isJsonPrimitive }?.asInt

fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

/** A copy without the named members. */
fun JsonObject.without(vararg names: String): JsonObject = deepCopy().apply { names.forEach { remove(it) } }

fun List<JsonElement>.toJsonArray() = JsonArray().also { array -> forEach { array.add(it) } }

/**
 * One page of [items] (pages count from 1) and its "meta": `{"pagination": {"total", "count",
 * "per_page", "current_page", "pages_count"}}`.
 */
fun page(items: List<JsonElement>, page: Int, limit: Int): Pair<JsonArray, JsonObject> {
    require(page >= 1 && limit >= 1) { "page and limit must be 1 or more" }
    val slice = items.drop((page - 1) * limit).take(limit)
    val meta = JsonObject().apply {
        add("pagination", JsonObject().apply {
            addProperty("total", items.size)
            addProperty("count", slice.size)
            addProperty("per_page", limit)
            addProperty("current_page", page)
            addProperty("pages_count", maxOf(1, (items.size + limit - 1) / limit))
        })
    }
    return slice.toJsonArray() to meta
}
