// Stand-in of the company REST server (not the real server): the current user's profile.
package com.elberex.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.Base64

/**
 * GET profile?groups=0|1: the caller's profile, with its groups when groups=1, and its answers to
 * the company's registration form ("forms": [{"key": question, "value": answer}]).
 * POST profile {"pass", "avatar"}: a new avatar (base64 image; its bytes are kept by size and
 * given a url) and/or password; answers {"profile": ...}.
 * POST profile/password/check {"password"}: 1 when it is the caller's password, else error 2015.
 * POST profile/password {"old_password", "new_password"}: changes the password. Errors: 2015 the
 * old one is wrong, 2005 the new one is the old one, 2006 it is the login or e-mail, 2004 it is
 * shorter than [MIN_PASSWORD] characters (the rules broken are listed in the error's "log").
 */
class ProfileRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "profile", auth = true) { call ->
            val user = store.user(call.session.userId) ?: return@StubRoute StubReply.fail(3002, "User not found")
            StubReply.ok(AuthRoutes.profile(user, withGroups = call.queryInt("groups") == 1).apply {
                remove("form_answers")
                add("forms", forms(user))
            })
        },
        StubRoute("POST", "profile", auth = true) { call ->
            val user = store.user(call.session.userId) ?: return@StubRoute StubReply.fail(3002, "User not found")
            val body = call.bodyObject()
            body.string("avatar")?.let { avatar ->
                val bytes = try {
                    Base64.getDecoder().decode(avatar.substringAfter("base64,"))
                } catch (e: IllegalArgumentException) {
                    return@StubRoute StubReply.fail(1007, "The avatar is not base64")
                }
                if (bytes.isEmpty()) return@StubRoute StubReply.fail(1007, "The avatar is empty")
                val count = (user.getAsJsonObject("avatar")?.string("url")?.substringAfterLast('-')?.substringBefore('.')?.toIntOrNull() ?: 0) + 1
                user.add("avatar", JsonObject().apply {
                    addProperty("url", "http://127.0.0.1:${StubServer.DEFAULT_PORT}/files/avatars/${user.int("id")}-$count.jpg")
                    addProperty("size", bytes.size)
                })
            }
            body.string("pass")?.let { newPassword ->
                passwordError(user, user.string("password"), newPassword)?.let { return@StubRoute it }
                user.addProperty("password", newPassword)
            }
            StubReply.ok(JsonObject().apply { add("profile", AuthRoutes.profile(user, withGroups = false)) })
        },
        StubRoute("POST", "profile/password/check", auth = true) { call ->
            val user = store.user(call.session.userId) ?: return@StubRoute StubReply.fail(3002, "User not found")
            if (call.bodyObject().string("password") != user.string("password")) StubReply.fail(2015, "Wrong password")
            else StubReply.ok(JsonPrimitive(1))
        },
        StubRoute("POST", "profile/password", auth = true) { call ->
            val user = store.user(call.session.userId) ?: return@StubRoute StubReply.fail(3002, "User not found")
            val body = call.bodyObject()
            val newPassword = body.string("new_password") ?: throw IllegalArgumentException("new_password is required")
            passwordError(user, body.string("old_password"), newPassword)?.let { return@StubRoute it }
            user.addProperty("password", newPassword)
            StubReply.ok(JsonObject())
        }
    )

    /** The [user]'s answers by the form's questions, in the form's order. */
    private fun forms(user: JsonObject) = store.list("form").flatMap { section ->
        section.getAsJsonArray("questions")?.map { it.asJsonObject }.orEmpty()
    }.mapNotNull { question ->
        user.getAsJsonObject("form_answers")?.string(question.int("id").toString())?.let { answer ->
            JsonObject().apply {
                addProperty("key", question.string("name"))
                addProperty("value", answer)
            }
        }
    }.toJsonArray()

    private fun passwordError(user: JsonObject, oldPassword: String?, newPassword: String): StubReply? = when {
        oldPassword != user.string("password") -> StubReply.fail(2015, "Wrong password")
        newPassword == oldPassword -> StubReply.fail(2005, "The password is the same as the previous one")
        newPassword.equals(user.string("login"), ignoreCase = true) || newPassword.equals(user.string("email"), ignoreCase = true) ->
            StubReply.fail(2006, "The password matches the login or e-mail")
        newPassword.length < MIN_PASSWORD -> StubReply.fail(2004, "Not all password conditions are met").apply {
            body.getAsJsonObject("error").add("log", JsonArray().apply { add("At least $MIN_PASSWORD characters") })
        }
        else -> null
    }

    companion object {
        const val MIN_PASSWORD = 6
    }
}
