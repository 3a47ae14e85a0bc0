// Stand-in for Huawei's AppGallery Connect core (not served by Maven Central): the options are
// read from the app's agconnect-services.json.
package com.huawei.agconnect

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStream

/** The app's AppGallery Connect settings, as the JSON file holds them. */
class AGConnectOptions internal constructor(input: InputStream?) {
    private val json: JsonObject = input?.use { stream ->
        JsonParser.parseReader(stream.reader()).takeIf { it.isJsonObject }?.asJsonObject
    } ?: JsonObject()

    /** The text at [path], its keys joined by "/" (e.g. "client/app_id"), or null when there is none. */
    fun getString(path: String): String? =
        path.split('/').fold(json as JsonElement?) { node, key ->
            node?.takeIf { it.isJsonObject }?.asJsonObject?.get(key)
        }?.takeIf { it.isJsonPrimitive }?.asString
}
