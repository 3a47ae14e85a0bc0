/*
 * Loads the modules for the given Int argument and keeps only those that have an id and one of
 * five known types. Each kept module is tagged with the reference types it covers. Its name falls
 * back to the provider's title, then to "".
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.myteam.data.models.MaterialModuleModel
import com.elberex.myteam.services.MyTeamApiService

class GetModuleListUseCase(
    private val api: MyTeamApiService,
    private val moduleDescriptionProvider: ModuleDescriptionProvider
) : UseCase<Int, List<MaterialModuleModel>>() {

    override suspend fun execute(args: Int): List<MaterialModuleModel> {
        return api.getModules(args)
            .orEmpty()
            .mapNotNull { module ->
                val moduleId = module.id ?: return@mapNotNull null
                val moduleType = module.type ?: return@mapNotNull null
                // An unrecognised type drops the module. "learning_materials" is the one type that
                // expands to two reference types.
                val refTypes: List<String> = when (moduleType) {
                    "learning_materials" -> listOf("learning_programs", "trajectory")
                    "tests" -> listOf("tests")
                    "tasks" -> listOf("task")
                    "events" -> listOf("events")
                    "interviews" -> listOf("interviews")
                    else -> return@mapNotNull null
                }

                // The name comes from the API if present, otherwise from
                // moduleDescriptionProvider's title for this id, otherwise "".
                MaterialModuleModel(
                    moduleId = moduleId,
                    moduleName = module.name ?: moduleDescriptionProvider.getModuleDescription(moduleId)?.title ?: "",
                    refTypes = refTypes
                )
            }
    }
}
