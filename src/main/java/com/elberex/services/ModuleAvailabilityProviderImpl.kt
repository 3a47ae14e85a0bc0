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
}
