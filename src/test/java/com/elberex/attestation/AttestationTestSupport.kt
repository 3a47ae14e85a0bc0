package com.elberex.attestation

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.stubserver.int
import kotlinx.coroutines.runBlocking

/** The example data's evaluations and competencies modules. */
const val EVALUATIONS_MODULE_ID = 120
const val COMPETENCIES_MODULE_ID = 121

inline fun <reified T : Any> instance(): T = BaseApp.getApplication().assembly.getInstance(T::class.java)

/** Turns module [id] off in the company's configuration on the server, and fetches it again. */
fun turnModuleOff(id: Int) {
    val store = (BaseApp.getApplication() as TestApp).server.store
    store.list("companies").first().getAsJsonObject("configuration").getAsJsonArray("modules")
        .map { it.asJsonObject }.first { it.int("id") == id }.addProperty("available", false)
    runBlocking { instance<ConfigurationManager>().fetch(1) }
}
