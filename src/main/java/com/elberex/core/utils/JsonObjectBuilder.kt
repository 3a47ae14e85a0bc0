/*
 * Wraps one Gson JsonObject, which each to call fills one key at a time.
 */
package com.elberex.core.utils

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** Builds a request's JSON body: `"key" to value` (numbers, texts, booleans, JSON; null is JSON null). */
class JsonObjectBuilder {
    val json = JsonObject()

    /**
     * A key used twice keeps the last value, because JsonObject.add replaces the earlier entry.
     */
    fun to(key: String, value: Any?) {
        // Numbers and booleans stay typed, and any other value becomes its toString text.
        json.add(key, when (value) {
            null -> JsonNull.INSTANCE
            is JsonElement -> value
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        })
    }

    /**
     * The infix form compiles to the same JVM signature as to(String, Any?), so it needs a name of
     * its own.
     */
    @JvmName("pair")
    infix fun String.to(value: Any?) = to(this, value)
}
