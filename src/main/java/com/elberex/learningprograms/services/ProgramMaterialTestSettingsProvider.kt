/*
 * Every read of settings recomputes the result from the configuration. A missing module, missing
 * defaults or an unreadable conversion all give a default CustomTestSettings.
 */
package com.elberex.learningprograms.services

import com.elberex.core.data.common.CustomTestSettings
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

/**
 * The learning modules' test settings, from the company configuration's module settings (empty
 * when it gives none); a test's own settings go over them.
 */
class ProgramMaterialTestSettingsProvider @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val parser: ModuleSettingsParser,
) {
    val settings: CustomTestSettings
        get() {
            // Looks up the "learning_programs" module first and falls back to "learning_items".
            val module = configurationManager.getSupportModuleConfiguration("learning_programs")
                ?: configurationManager.getSupportModuleConfiguration("learning_items")
            val defaults = module?.defaultSettings ?: return CustomTestSettings()
            // The defaults are turned into a JSON tree and parsed back with the parser's Gson.
            // Fields match by name, and a null result falls back to a default CustomTestSettings.
            return parser.gson.fromJson(parser.gson.toJsonTree(defaults), CustomTestSettings::class.java)
                ?: CustomTestSettings()
        }
}
