/*
 * Loads learning results for one filter and module. Each server group becomes a component with its
 * id, title and a list of material rows. Each row shows the material's title, its points out of
 * the maximum, and a colour for failed or passed.
 */
package com.elberex.results.screens.material_list

import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.results.deeplinks.WebUrlConsts
import com.elberex.results.services.ResultGroupDto
import com.elberex.results.services.ResultsApiService
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** Loads the user's learning results from the server as groups of material rows. */
class MaterialListInteractor @Inject constructor(
    private val api: ResultsApiService,
    private val networkStateProvider: NetworkStateProvider
) : Interactor() {

    fun isOnline(): Boolean = networkStateProvider.isConnected()

    /**
     * The groups of results of [filter]'s type ("test", "survey", "events", "learning_items"; all
     * with [WebUrlConsts.Filter.None]) and of module [moduleId]; each group has its rows in a
     * [ListComponent].
     */
    suspend fun getResults(filter: WebUrlConsts.Filter, moduleId: Int?): List<ComponentData> {
        // Lowercasing LearningItems would give "learningitems", so it gets the underscored name
        // explicitly. None sends no type at all, and every other filter sends its name lowercased.
        val type = when (filter) {
            WebUrlConsts.Filter.None -> null
            WebUrlConsts.Filter.LearningItems -> "learning_items"
            else -> filter.name.lowercase()
        }
        // A missing payload gives no groups rather than an error.
        return api.getMaterials(type, moduleId).success.orEmpty().map { group ->
            ComponentData().apply {
                +IdComponent(group.id)
                +TitleComponent(group.title)
                +ListComponent(group.items.map(::row))
            }
        }
    }

    /**
     * Points show as "7 / 10". Only the status "failed" gets the wrong colour; any other status,
     * or none, gets the correct colour.
     */
    private fun row(item: ResultGroupDto.Item) = ComponentData().apply {
        +IdComponent(item.id)
        +TitleDescriptionComponent(
            item.title.orEmpty(),
            "${item.points} / ${item.maxPoints}",
            if (item.status == "failed") R.color.wrong else R.color.correct
        )
    }
}
