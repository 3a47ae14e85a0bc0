/*
 * Answers whether a module is usable from the configuration. By type, any configured support
 * module counts; by id, the module's own isAvailable flag decides.
 */
package com.elberex.services

import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

class ModuleAvailabilityProviderImpl @Inject constructor(
    private val configurationManager: ConfigurationManager
) : ModuleAvailabilityProvider {

    override fun isModuleAvailable(type: String): Boolean =
        configurationManager.getSupportModuleConfiguration(type) != null

    override fun isModuleAvailable(id: Int): Boolean =
        configurationManager.getModuleConfiguration(id)?.isAvailable == true

    /**
     * Both must hold: the content type maps to moduleType and that type is available. E.g. "tests"
     * with "evaluations" checks evaluations, while an unknown typeId maps to null and gives false.
     */
    override fun getModuleAvailableByTypeId(typeId: String, moduleType: String): Boolean =
        contentModuleTypes[typeId] == moduleType && isModuleAvailable(moduleType)

    private companion object {
        /** The module type each type of content belongs to. */
        val contentModuleTypes = mapOf(
            "tests" to "evaluations",
            "interviews" to "evaluations",
            "learning_items" to "learning_items",
            "events" to "events"
        )
    }
}
