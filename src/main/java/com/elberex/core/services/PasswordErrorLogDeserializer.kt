package com.elberex.core.services

import com.elberex.core.data.api.ErrorBean
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads an error part of the profile service's answers. Password errors carry in "log" the
 * texts of the password rules broken; the log is read as that list of texts (a single text
 * becomes a list of one), and is null when absent.
 */
class PasswordErrorLogDeserializer : JsonDeserializer<ErrorBean<List<String>>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ErrorBean<List<String>> {
        val error = json.asJsonObject
        return ErrorBean<List<String>>().apply {
            code = error.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
            message = error.get("message")?.takeIf { it.isJsonPrimitive }?.asString
            val log = error.get("log")
            this.log = when {
                log == null || log.isJsonNull -> null
                log.isJsonArray -> log.asJsonArray.map { if (it.isJsonPrimitive) it.asString else it.toString() }
                log.isJsonPrimitive -> listOf(log.asString)
                else -> listOf(log.toString())
            }
        }
    }
}
