// Stand-in of the company REST server (not the real server): the current user's profile.
package com.elberex.stubserver

/** GET profile?groups=0|1: the caller's profile, with its groups when groups=1. */
class ProfileRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "profile", auth = true) { call ->
            val user = store.user(call.session.userId) ?: return@StubRoute StubReply.fail(3002, "User not found")
            StubReply.ok(AuthRoutes.profile(user, withGroups = call.queryInt("groups") == 1))
        }
    )
}
