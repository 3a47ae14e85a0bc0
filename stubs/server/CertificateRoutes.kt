// Stand-in of the company REST server (not the real server): the users' certificates.
package com.elberex.stubserver

/**
 * GET certificates: the caller's certified entities, as the data file's "certificates" groups of
 * the caller's user ({"user_id", "entity_type", "module_id", "module_name", "items": [...]}).
 */
class CertificateRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "certificates", auth = true) { call ->
            StubReply.ok(
                store.list("certificates")
                    .filter { it.int("user_id") == call.session.userId }
                    .map { it.without("user_id") }
                    .toJsonArray()
            )
        }
    )
}
