/*
 * Resolves a module id to a ScreenModule. The main module is built directly with the app's event
 * bus. The authorization id, and any id that has a module configuration, gets an anonymous module
 * bound to the router that RouterFactory makes for its type. The module and its router reference
 * each other before the module is returned. Null comes back when the id has no configuration or
 * its type has no router.
 */
package com.elberex.modules

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus
import com.elberex.core.module.RouterFactory
import com.elberex.core.module.SupportModuleFactory
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.screens.ScreenModule
import com.elberex.screens.routing.RouterWrapper

/**
 * Makes modules from ids: the main module, the authorization module, and each module of the
 * company configuration, whose screens its type's router opens.
 */
class ElberexLegacyModuleFactory : SupportModuleFactory {

    override fun create(id: Int): ScreenModule<*, *>? {
        val assembly = BaseApp.getApplication().assembly
        return when (id) {
            MainModule.MODULE_ID -> MainModule(assembly.getInstance(AppEventBus::class.java))
            // Its type is fixed here instead of being read from the configuration manager.
            AUTHORIZATION_MODULE_ID -> module(id, TYPE_AUTHORIZATION)
            else -> assembly.getInstance(ConfigurationManager::class.java).getModuleConfiguration(id)
                ?.let { module(id, it.type) }
        }
    }

    private fun module(id: Int, type: String): ScreenModule<*, *>? {
        val router = BaseApp.getApplication().assembly.getInstance(RouterFactory::class.java).create(type)
            ?: return null
        return object : ScreenModule<RouterWrapper, ModuleArguments?>() {
            override fun getId(): Int = id
        }.also {
            it.router = router
            router.module = it
        }
    }

    companion object {
        /** The authorization module: login, verification and the hand-off to the main module. */
        const val AUTHORIZATION_MODULE_ID = 43799
        const val TYPE_AUTHORIZATION = "authorization"
    }
}
