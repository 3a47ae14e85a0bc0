/*
 * Search runs in two flows that share one search function. queryFlow holds the latest query, and
 * getItemsFlow maps each query to capped groups. expandFlow carries expand requests, and
 * getExpandedItemsFlow reruns the search with the current query. Both run the search on
 * Dispatchers.IO. Items come from the repository, while materials come from the stored programs of
 * the items whose content type is "learning_programs".
 */
package com.elberex.learningprograms.screens.learning_items_list.search

import androidx.lifecycle.viewModelScope
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.models.LearningSearchModel
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.screens.learning_items_list.model.LearningSearchGroupUiModel
import com.elberex.learningprograms.services.StatusMaterialProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/**
 * Searches a module's stored programs and tracks by name, and the materials of the programs that
 * were opened on the device; a query shorter than [MIN_QUERY_LENGTH] finds nothing. Each group
 * lists up to [GROUP_LIMIT] results; expanding a longer group lists all of it.
 */
class LearningItemsSearchViewModel(
    private val repository: LearningItemsRepository,
    private val programsProvider: LearningProgramsCompoundProvider,
    private val statusMaterialProvider: StatusMaterialProvider,
    private val networkStateProvider: NetworkStateProvider,
) : ElberexViewModel() {

    /**
     * It starts as "", so the first collection emits an empty map. Setting the same query again
     * emits nothing, because a StateFlow skips equal values.
     */
    private val queryFlow = MutableStateFlow("")
    /**
     * It has no replay and no buffer, so a request emitted while nothing collects is dropped.
     */
    private val expandFlow = MutableSharedFlow<String>()

    fun requestQuery(query: String) {
        queryFlow.value = query
    }

    fun requestExpandItems(type: String) {
        viewModelScope.launch { expandFlow.emit(type) }
    }

    /** The results of each query, by group. */
    fun getItemsFlow(moduleId: Int): Flow<Map<LearningSearchGroupUiModel, List<LearningSearchModel>>> =
        queryFlow.map { query -> search(moduleId, query).mapValues { (_, list) -> list.take(GROUP_LIMIT) } }
            .flowOn(Dispatchers.IO)

    /** The results again with the group asked for listed whole, when it was cut. */
    fun getExpandedItemsFlow(moduleId: Int): Flow<Map<LearningSearchGroupUiModel, List<LearningSearchModel>>> =
        expandFlow.mapNotNull { type ->
            val results = search(moduleId, queryFlow.value)
            // Example: with GROUP_LIMIT 20, a "material" group of 25 is expanded. A group of 15,
            // or a type that is absent, gives null, and mapNotNull emits nothing.
            if (results.keys.none { it.type == type && it.count > GROUP_LIMIT }) return@mapNotNull null
            // Every other group is still cut to GROUP_LIMIT.
            results.mapValues { (group, list) -> if (group.type == type) list else list.take(GROUP_LIMIT) }
        }.flowOn(Dispatchers.IO)

    /**
     * Emits the connection state once per collection and does not follow later changes.
     */
    fun isOnlineFlow(): Flow<Boolean> = flow { emit(networkStateProvider.isConnected()) }

    internal suspend fun search(moduleId: Int, query: String): Map<LearningSearchGroupUiModel, List<LearningSearchModel>> {
        // Example: "ab" returns an empty map, while "abc" searches.
        if (query.length < MIN_QUERY_LENGTH) return emptyMap()
        val all = repository.getItems(moduleId)
        // Matches are case-insensitive substrings of the name.
        val items = all.filter { it.name.contains(query, ignoreCase = true) }.map {
            LearningSearchModel(
                it.id, it.contentType, it.name, it.category.name, it.image, it.status.status, it.status.isNew, false
            )
        }
        val programIds = all.filter { it.contentType == "learning_programs" }.map { it.id }
        // Materials are looked up only for the module's learning programs; other content types
        // contribute none.
        val materials = programsProvider.getLearningProgramsByIds(*programIds.toIntArray(), moduleId = moduleId)
            .flatMap { program ->
                program.sections.orEmpty().flatMap { it.materials.orEmpty() }
                    .filter { it.name.contains(query, ignoreCase = true) }
                    .map {
                        // The program's name fills the category field, and the program id is
                        // carried along. The status is NONE when the material has no statistic or
                        // that statistic has no status.
                        LearningSearchModel(
                            it.id, MATERIAL, it.name, program.name, null,
                            it.statistic?.status?.let(statusMaterialProvider::getStatusMaterial) ?: StatusMaterial.NONE,
                            false, false, program.id
                        )
                    }
            }
        // Each key's count is the full size of its group before take(GROUP_LIMIT), so the count
        // can exceed the results listed; getExpandedItemsFlow relies on this.
        return (items + materials).groupBy { it.type }
            .mapKeys { (type, list) -> LearningSearchGroupUiModel(type, list.size) }
    }

    companion object {
        const val MIN_QUERY_LENGTH = 3
        const val GROUP_LIMIT = 20
        const val MATERIAL = "material"
    }
}
