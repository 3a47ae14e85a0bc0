/*
 * Parses a message with Gson and extracts its data member as a string.
 */
package com.elberex.core.providers

import com.google.gson.JsonParser
import javax.inject.Inject

/**
 * Reads the SCORM player's messages (JSON objects posted through the page's app interface): their
 * "data" member is the learner's state that the player gets back when the course is opened again.
 */
class ScormStatusProvider @Inject constructor() {

    /** The "data" member of [message] as text (JSON when it is an object); null when there is none. */
    fun getDataField(message: String): String? {
        // Malformed JSON, or a top level that is not an object, yields null instead of an
        // exception.
        val json = runCatching { JsonParser.parseString(message) }.getOrNull()
            ?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val data = json.get("data")?.takeIf { !it.isJsonNull } ?: return null
        // A primitive gives its raw text, so {"data":5} gives "5". An array or object is
        // serialised back to JSON text.
        return if (data.isJsonPrimitive) data.asString else data.toString()
    }
}
