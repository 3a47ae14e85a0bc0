// Stand-in of the company REST server (not the real server): the devices' push tokens.
package com.elberex.stubserver

import com.google.gson.JsonObject

/**
 * POST push/token `{"token", "service": "google"|"huawei", "os", "version"}` (Huawei's also
 * "app_id"): keeps the caller's token of that service in "push_tokens" with the user's id,
 * replacing the one sent before.
 */
class PushTokenRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("POST", "push/token", auth = true) { call ->
            val body = call.bodyObject()
            val service = body.string("service")
            when {
                body.string("token").isNullOrEmpty() -> return@StubRoute StubReply.fail(1007, "The token is empty")
                service !in SERVICES -> return@StubRoute StubReply.fail(1007, "Unknown service: $service")
                service == "huawei" && body.string("app_id").isNullOrEmpty() ->
                    return@StubRoute StubReply.fail(1007, "The app id is empty")
            }
            val userId = call.session.userId
            store.remove("push_tokens") { it.int("user_id") == userId && it.string("service") == service }
            store.add("push_tokens", body.deepCopy().apply { addProperty("user_id", userId) })
            StubReply.ok(JsonObject())
        }
    )

    private companion object {
        val SERVICES = setOf("google", "huawei")
    }
}
