// Stand-in of the company REST server (not the real server): uploads of users' files.
package com.elberex.stubserver

import com.google.gson.JsonObject
import java.util.UUID

/**
 * POST users/{user_id}/files (multipart, part "file"): keeps the file's name and size in "files"
 * and answers its url and token. Only the caller may upload as itself.
 */
class FileRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("POST", "users/{user_id}/files", auth = true) { call ->
            val userId = call.path.getValue("user_id").toIntOrNull()
            if (userId != call.session.userId) return@StubRoute StubReply.fail(1007, "Not the caller's user id")
            val part = filePart(call) ?: throw IllegalArgumentException("A multipart \"file\" part is expected")
            val token = UUID.randomUUID().toString()
            val file = JsonObject().apply {
                addProperty("user_id", userId)
                addProperty("name", part.first)
                addProperty("size", part.second)
                addProperty("token", token)
                addProperty("url", "/files/$token/${part.first}")
            }
            store.add("files", file)
            StubReply.ok(JsonObject().apply {
                addProperty("url", file.string("url"))
                addProperty("token", token)
            })
        }
    )

    companion object {
        /** The file name and byte count of the multipart part named "file", or null when there is none. */
        fun filePart(call: StubCall): Pair<String, Int>? {
            val boundary = call.contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
                ?: return null
            // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
            val text = String(call.raw, Charsets.ISO_8859_1)
            return text.split("--$boundary").firstNotNullOfOrNull { part ->
                val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@firstNotNullOfOrNull null
                val headers = part.substring(0, headerEnd)
                if (!headers.contains("name=\"file\"")) return@firstNotNullOfOrNull null
                val name = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: "file"
                val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
                name to content.length
            }
        }
    }
}
