// Stand-in of the company REST server (not the real server): the company configuration.
package com.elberex.stubserver

/**
 * GET configuration?company_id=N: the "configuration" object of that company in the data file
 * (settings, auth types, modules, ...); open before login, as the login screen needs it.
 */
class ConfigurationRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("GET", "configuration", auth = false) { call ->
            val id = call.queryInt("company_id") ?: return@StubRoute StubReply.fail(1007, "company_id is required")
            val company = store.find("companies") { it.int("id") == id }
                ?: return@StubRoute StubReply.fail(3012, "Incorrect company id")
            StubReply.ok(company.getAsJsonObject("configuration"))
        }
    )
}
