/*
 * Builds a module's description from its configuration. The configured type picks a constructor
 * from a fixed table, and that constructor is given the module id. Lookup by type goes through the
 * support module configuration to an id and then takes the same path.
 */
package com.elberex.services

import com.elberex.rating.RatingModuleDescription
import com.elberex.tasks.TasksModuleDescription
import com.elberex.attestation.AttestationModuleDescription
import com.elberex.attestation.CompetenciesModuleDescription
import com.elberex.events.EventsModuleDescription
import com.elberex.myteam.MyTeamModuleDescription
import com.elberex.profile.ProfileModuleDescription
import android.content.Context
import com.elberex.core.module.ElberexModuleDescription
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.learningprograms.LearnProgramsModuleDescription
import com.elberex.learningprograms.LearningItemsModuleDescription
import javax.inject.Inject

/**
 * Describes a module by its configured type; a type the app has no description of shows its
 * configured title and the placeholder icon.
 */
class ModuleDescriptionProviderImpl @Inject constructor(
    private val configurationManager: ConfigurationManager
) : ModuleDescriptionProvider {

    /**
     * Factories rather than instances, so each call returns a fresh description for the requested
     * id.
     */
    private val descriptions: Map<String, (Int) -> ElberexModuleDescription> = mapOf(
        "tasks" to { id -> TasksModuleDescription(id) },
        "evaluations" to { id -> AttestationModuleDescription(id) },
        "competencies" to { id -> CompetenciesModuleDescription(id) },
        "events" to { id -> EventsModuleDescription(id) },
        "team" to { id -> MyTeamModuleDescription(id) },
        "dashboard" to { id -> ProfileModuleDescription(id) },
        "learning_programs" to { id -> LearnProgramsModuleDescription(id) },
        "learning_items" to { id -> LearningItemsModuleDescription(id) },
        "achievements" to { id -> RatingModuleDescription(id) }
    )

    override fun getModuleDescription(id: Int): ElberexModuleDescription? {
        // An id with no configuration gives null rather than a fallback.
        val module = configurationManager.getModuleConfiguration(id) ?: return null
        // An unknown type still gets a description, an anonymous one with an empty default title,
        // so a configured module never yields null here.
        return descriptions[module.type]?.invoke(id) ?: object : ElberexModuleDescription(id) {
            override fun getDefaultTitle(context: Context): String = ""
        }
    }

    /**
     * Null when the type has no support module configuration; otherwise the description is chosen
     * by the configured module's own type for that id, not by the type passed in.
     */
    override fun getModuleDescription(type: String): ElberexModuleDescription? =
        configurationManager.getSupportModuleConfiguration(type)?.let { getModuleDescription(it.id) }
}
