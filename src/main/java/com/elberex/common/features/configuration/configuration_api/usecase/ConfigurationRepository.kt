package com.elberex.common.features.configuration.configuration_api.usecase

import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import javax.inject.Inject

/** The stored company configuration's modules. */
class ConfigurationRepository @Inject constructor(private val configurationManager: ConfigurationManager) {

    /** The configured module [moduleId], or null when the configuration has none. */
    fun getModule(moduleId: Int): ConfigurationModule? = configurationManager.getModuleConfiguration(moduleId)
}
