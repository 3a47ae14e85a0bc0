package com.elberex.services

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

/**
 * Describes a module by its configured type; a type the app has no description of shows its
 * configured title and the placeholder icon.
 */
class ModuleDescriptionProviderImpl @Inject constructor(
    private val configurationManager: ConfigurationManager
) : ModuleDescriptionProvider {

    private val descriptions: Map<String, (Int) -> ElberexModuleDescription> = mapOf()

    override fun getModuleDescription(id: Int): ElberexModuleDescription? {
        val module = configurationManager.getModuleConfiguration(id) ?: return null
        return descriptions[module.type]?.invoke(id) ?: object : ElberexModuleDescription(id) {
            override fun getDefaultTitle(context: Context): String = ""
        }
    }

    override fun getModuleDescription(type: String): ElberexModuleDescription? =
        configurationManager.getSupportModuleConfiguration(type)?.let { getModuleDescription(it.id) }
}
