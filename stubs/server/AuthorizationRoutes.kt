// Stand-in of the company REST server (not the real server): the authorization module's
// endpoints (OAuth2 login, verification, codes, password recovery), the app's last build and
// content complaints.
package com.elberex.stubserver

import com.google.gson.JsonObject
import kotlin.random.Random

/**
 * Codes "sent" by e-mail or SMS are kept in "sent_codes" (`{"type", "value", "code"}`), where a
 * test or the log finds them. Verification steps left come from the user's "verification" entry;
 * OAuth2 logins from "oauth_codes" (`{"provider_id", "code", "user_id"}`); builds from "builds"
 * (`{"company_id", "version", "min_version", "description"}`).
 */
class AuthorizationRoutes(
    private val store: StubStore,
    private val log: (String) -> Unit,
    /** The server's own address, for the links it hands out. */
    private val baseUrl: () -> String
) {
    val routes = listOf(
        StubRoute("POST", "auth/oauth2", auth = false) { oAuth2(it.bodyObject()) },
        StubRoute("GET", "auth/verification", auth = true) { call ->
            val user = store.user(call.session.userId) ?: return@StubRoute StubReply.fail(3002, "User not found")
            StubReply.ok(user.getAsJsonObject("verification") ?: JsonObject())
        },
        StubRoute("POST", "auth/verification/code", auth = true) { sendCode(it.bodyObject()) },
        StubRoute("POST", "auth/verification/confirm", auth = true) { call ->
            val body = call.bodyObject()
            val sent = store.list("sent_codes").lastOrNull { it.string("type") == body.string("type") }
            if (sent == null || sent.string("code") != body.string("code")) StubReply.fail(5005, "Invalid code")
            else StubReply.ok(JsonObject())
        },
        StubRoute("POST", "auth/restore", auth = false) { call ->
            val body = call.bodyObject()
            if (findUser(body) == null) StubReply.fail(3002, "User not found") else sendCode(body)
        },
        StubRoute("POST", "auth/restore/check", auth = false) { call -> checkCode(call.bodyObject()) ?: StubReply.ok(JsonObject()) },
        StubRoute("POST", "auth/restore/password", auth = false) { call ->
            val body = call.bodyObject()
            checkCode(body) ?: run {
                val password = body.string("password") ?: return@run StubReply.fail(1007, "password is required")
                findUser(body)!!.addProperty("password", password)
                StubReply.ok(JsonObject())
            }
        },
        StubRoute("POST", "builds/last", auth = false) { call ->
            val companyId = call.bodyObject().int("company_id")
            val build = store.find("builds") { it.int("company_id") == companyId }
                ?: return@StubRoute StubReply.fail(1006, "No build")
            StubReply.ok(JsonObject().apply {
                addProperty("url", "${baseUrl()}/builds/$companyId/app.apk")
                addProperty("filesize", apk(build).body.toString().toByteArray().size)
                addProperty("description", build.string("description"))
            })
        },
        StubRoute("GET", "builds/{company_id}/app.apk", auth = false) { call ->
            val build = store.find("builds") { it.int("company_id") == call.path.getValue("company_id").toIntOrNull() }
                ?: return@StubRoute StubReply(404, StubReply.envelope(null, 404, "No build"))
            apk(build)
        },
        StubRoute("POST", "complaints", auth = true) { call ->
            val body = call.bodyObject()
            if (body.string("entity_type") == null || body.int("entity_id") == null) {
                return@StubRoute StubReply.fail(1007, "entity_type and entity_id are required")
            }
            store.add("complaints", body.deepCopy().apply { addProperty("user_id", call.session.userId) })
            StubReply.ok(JsonObject())
        }
    )

    /** The build's package (its version stands in for the APK's bytes). */
    private fun apk(build: JsonObject) = StubReply.ok(JsonObject().apply { addProperty("version", build.string("version")) })

    private fun oAuth2(body: JsonObject): StubReply {
        val entry = store.find("oauth_codes") {
            it.string("provider_id") == body.string("id") && it.string("code") == body.string("code")
        } ?: return StubReply.fail(3004, "The provider's login is not valid")
        val user = store.user(entry.int("user_id")!!) ?: return StubReply.fail(3002, "User not found")
        val session = store.openSession(user.int("id")!!, user.int("company_id")!!)
        return StubReply.ok(JsonObject().apply {
            addProperty("access_token", session.accessToken)
            addProperty("refresh_token", session.refreshToken)
            add("profile", AuthRoutes.profile(user, withGroups = true))
        })
    }

    /** A new 4-digit code for `{"type", "value"}`, unless one was sent less than a minute ago. */
    private fun sendCode(body: JsonObject): StubReply {
        val type = body.string("type") ?: return StubReply.fail(1007, "type is required")
        val value = body.string("value") ?: return StubReply.fail(1007, "value is required")
        val now = System.currentTimeMillis() / 1000
        val last = store.list("sent_codes").lastOrNull { it.string("type") == type && it.string("value") == value }
        val isNew = last == null || now - last.get("sent_at").asLong >= RESEND_SECONDS
        if (isNew) {
            val code = Random.nextInt(1000, 10000).toString()
            store.add("sent_codes", JsonObject().apply {
                addProperty("type", type)
                addProperty("value", value)
                addProperty("code", code)
                addProperty("sent_at", now)
            })
            log("stub-server: code $code sent to $type $value")
        }
        return StubReply.ok(JsonObject().apply {
            addProperty("resend_time", RESEND_SECONDS)
            addProperty("expire_time", now + EXPIRE_SECONDS)
            addProperty("is_new_code", if (isNew) 1 else 0)
        })
    }

    /** Null when `{"type", "value", "code"}` matches the last code sent there, else the error. */
    private fun checkCode(body: JsonObject): StubReply? {
        val sent = store.list("sent_codes").lastOrNull { it.string("type") == body.string("type") && it.string("value") == body.string("value") }
            ?: return StubReply.fail(5006, "No code was sent")
        return if (sent.string("code") != body.string("code")) StubReply.fail(5005, "Invalid code") else null
    }

    private fun findUser(body: JsonObject): JsonObject? {
        val field = if (body.string("type") == "phone") "phone" else "email"
        return store.find("users") { it.string(field)?.equals(body.string("value"), ignoreCase = true) == true }
    }

    private companion object {
        const val RESEND_SECONDS = 60L
        const val EXPIRE_SECONDS = 600L
    }
}
