/*
 * Builds the drawer menu entries from the modules the configuration reports as available.
 * Configuration data supplies id, type, icon, order and link. The module description supplies
 * title and drawable. Event managers in the support services store supply the "new" counts.
 * `getModules` first asks each counting event manager to recalculate, and only then reads each
 * module's count through `getNewCount`.
 */
package com.elberex.view.menu

import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.module.NewCounterProvider
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Singleton

@Singleton
class MenuItemProvider {
    private val moduleDescriptionProvider: ModuleDescriptionProvider = BaseApp.getApplication().getAssembly()
        .getInstance(ModuleDescriptionProvider::class.java)
    private val configurationManager: ConfigurationManager = BaseApp.getApplication().getAssembly()
        .getInstance(ConfigurationManager::class.java)
    private val servicesStore: SupportServicesStore = BaseApp.getApplication().getAssembly()
        .getInstance(SupportServicesStore::class.java)

    suspend fun getModules(): List<DrawerMenuItem> {
        // Counts are recalculated before the mapping so the `getNewCount` calls below read fresh
        // values. Event managers that are not `NewCounterProvider` are skipped.
        servicesStore.getEventManagers().forEach {
            (it as? NewCounterProvider)?.recalculateNewCount()
        }
        return configurationManager.availableModules.map {
            val id = it.id
            val moduleDescription = moduleDescriptionProvider.getModuleDescription(it.id)
            return@map DrawerMenuItem(
                moduleId = it.id,
                id = id,
                type = it.type,
                title = moduleDescription?.title ?: "",
                icon = it.icon,
                iconResource = moduleDescription?.drawable ?: R.drawable.ic_icon_placeholder,
                newCount = getNewCount(id),
                order = it.order ?: 0,
                link = it.link
            )
        }
    }

    fun getNewCount(moduleId: Int): Int {
        // Returns 0 when the module has no event manager or its manager does not count new items.
        return (servicesStore.getEventManager(moduleId) as? NewCounterProvider)?.getIsNewCount() ?: 0
    }
}
