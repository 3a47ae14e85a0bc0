// Stand-in of the company REST server (not the real server): login and token refresh.
package com.elberex.stubserver

import com.google.gson.JsonObject

/**
 * POST auth/login `{"login", "pass", "company_id"}` checks the user of the data file and opens a
 * session: `{"access_token", "refresh_token", "profile"}`. POST auth/refresh `{"refresh_token"}`
 * swaps the session's tokens for new ones and tells whether blocking messages wait:
 * `{"access_token", "refresh_token", "user_state": {"has_blocked_messages": 0|1}}`. With the data
 * file's "access_token_lifetime" both add "expire_time", when the access token ends (Unix seconds).
 */
class AuthRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("POST", "auth/login", auth = false) { login(it.bodyObject()) },
        StubRoute("POST", "auth/refresh", auth = false) { refresh(it.bodyObject()) }
    )

    private fun login(body: JsonObject): StubReply {
        val login = body.string("login") ?: return StubReply.fail(1007, "login is required")
        val companyId = body.int("company_id") ?: return StubReply.fail(1007, "company_id is required")
        if (store.find("companies") { it.int("id") == companyId } == null) {
            return StubReply.fail(3012, "Incorrect company id")
        }
        val user = store.find("users") {
            it.int("company_id") == companyId && it.string("login").equals(login, ignoreCase = true)
        }
        if (user == null || user.string("password") != body.string("pass")) {
            return StubReply.fail(3004, "Invalid login or password")
        }
        val session = store.openSession(user.int("id")!!, companyId)
        return StubReply.ok(tokens(session).apply { add("profile", profile(user, withGroups = true)) })
    }

    private fun refresh(body: JsonObject): StubReply {
        val token = body.string("refresh_token") ?: return StubReply.fail(1007, "refresh_token is required")
        val session = store.refresh(token) ?: return StubReply.fail(3006, "Refresh token is not valid")
        if (store.user(session.userId) == null) return StubReply.fail(3002, "User not found")
        val blocked = MessagesRoutes.blocking(store, session).isNotEmpty()
        return StubReply.ok(tokens(session).apply {
            add("user_state", JsonObject().apply { addProperty("has_blocked_messages", if (blocked) 1 else 0) })
        })
    }

    private fun tokens(session: StubStore.Session) = JsonObject().apply {
        addProperty("access_token", session.accessToken)
        addProperty("refresh_token", session.refreshToken)
        session.expireTime?.let { addProperty("expire_time", it) }
    }

    companion object {
        /** The user as the app sees it: no password or company; groups only when asked for. */
        fun profile(user: JsonObject, withGroups: Boolean): JsonObject =
            if (withGroups) user.without("password", "company_id") else user.without("password", "company_id", "groups")
    }
}
