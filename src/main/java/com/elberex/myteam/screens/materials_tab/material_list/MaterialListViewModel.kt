/*
 * Loads a module's materials a page at a time, narrowed by content types, user and query, and
 * publishes each step on materialListFlow. Every call sets Loading first, then Success with the
 * running list or Error. The last launched job is kept so a new first-page load can cancel one
 * still running.
 */
package com.elberex.myteam.screens.materials_tab.material_list

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.myteam.data.models.MaterialItemModel
import com.elberex.myteam.usecase.GetMaterialListUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** A module's materials assigned to the team, page by page; page 0 or 1 starts the list over. */
class MaterialListViewModel(private val getMaterialListUseCase: GetMaterialListUseCase) : ElberexViewModel() {

    val materialListFlow = MutableStateFlow<MaterialListState>(MaterialListState.Loading(true))
    private var items: List<MaterialItemModel> = emptyList()
    /**
     * The coroutine of the latest load call, replaced on each call.
     */
    private var job: Job? = null

    fun load(
        page: Int,
        moduleId: Int,
        contentTypes: List<String>,
        userId: Int,
        query: String,
        callback: OnLoadPageFinishCallback? = null
    ) {
        val first = page <= 1
        // Only a start-over cancels, so an older refresh cannot overwrite the new one; next-page
        // loads are left to run.
        if (first) job?.cancel()
        materialListFlow.value = MaterialListState.Loading(first)
        job = viewModelScope.launch {
            try {
                val result = getMaterialListUseCase.execute(
                    GetMaterialListUseCase.Argument(page, moduleId, contentTypes, userId, query)
                )
                items = if (first) result.items else items + result.items
                // hasFilterItems stays true for an empty result while a query is set, e.g. query
                // "ab" with no matches, so the state still reports something to filter.
                materialListFlow.value = MaterialListState.Success(items, items.isNotEmpty() || query.isNotEmpty())
                callback?.onLoadPageFinished(result.isLastPage)
            } catch (t: Throwable) {
                // Cancellation from a newer start-over is rethrown, so it neither reports an error
                // to the callback nor replaces the state with Error.
                if (t is kotlinx.coroutines.CancellationException) throw t
                callback?.onLoadPageError()
                materialListFlow.value = MaterialListState.Error(t)
            }
        }
    }
}
