/*
 * Reads "is new" counts for the menu by looking up each configured module's event manager in the
 * support services store, counting it only when it is a NewCounterProvider and treating it as zero
 * otherwise. The configuration and store come lazily from the application assembly on first use.
 */
package com.elberex.core.navigation.menu

import com.elberex.core.app.BaseApp
import com.elberex.core.module.NewCounterProvider
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.isnew.IsNewCountInteractor
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class IsNewMenuProvider @Inject constructor(
    private val isNewMenuInteractor: IsNewCountInteractor
) {
    private val configurationManager by lazy {
        BaseApp.getApplication().getAssembly().getInstance(ConfigurationManager::class.java)
    }

    private val servicesStore by lazy {
        BaseApp.getApplication().getAssembly().getInstance(SupportServicesStore::class.java)
    }

    /**
     * Stops at the first module whose count is above zero; with no modules the result is false.
     */
    fun existAnyIsNew(): Boolean {
        val modules = configurationManager.availableModules
        return modules.any {
            val manager = servicesStore.getEventManager(it.id) as? NewCounterProvider
            return@any (manager?.isNewCount ?: 0) > 0
        }
    }

    /**
     * For example, two matching modules with counts 3 and 0 give 3, and a type that no module has
     * gives 0.
     */
    fun getNewCountByType(type: String): Int {
        return configurationManager.availableModules
                .filter { it.type == type }
                .map {
                    val manager = servicesStore.getEventManager(it.id) as? NewCounterProvider
                    manager?.isNewCount ?: 0
                }
                .sum()
    }
    
    suspend fun waitForUpdate() {
        isNewMenuInteractor.waitForUpdate()
    }
}
