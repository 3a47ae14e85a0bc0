package com.elberex.core.utils

import com.google.gson.JsonObject

/** A JSON object of the pairs [block] adds: `json { "company_id" to 1 }`. */
fun json(block: JsonObjectBuilder.() -> Unit): JsonObject = JsonObjectBuilder().apply(block).json
