/*
 * Builds the competencies module's settings from its support module configuration.
 */
package com.elberex.attestation.data.providers.competencies

import com.elberex.attestation.data.db.competencies.CompetenciesTestSettings
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

/** The competencies module's settings, from the company configuration (empty when it gives none). */
class CompetenciesSettingsProvider @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val parser: ModuleSettingsParser
) {
    /**
     * The default settings object goes through a JSON tree into the settings class, and this runs
     * again on every read. With no module configured, or no defaults, an empty settings object is
     * returned.
     */
    val settings: CompetenciesTestSettings
        get() = configurationManager.getSupportModuleConfiguration("competencies")?.defaultSettings
            ?.let { parser.gson.fromJson(parser.gson.toJsonTree(it), CompetenciesTestSettings::class.java) }
            ?: CompetenciesTestSettings()
}
