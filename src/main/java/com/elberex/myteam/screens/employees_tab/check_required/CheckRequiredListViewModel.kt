/*
 * Fetches pages of answers waiting for review and keeps them merged in loaded, keyed by module in
 * the order they arrive. Each call also reloads the manager's module list and swaps each group's
 * module for the list's entry with the same moduleId. Answers are appended to the entry of the
 * same module, so a module split across pages appears once. The paging callback learns the
 * outcome, and the state flow carries the merged map.
 */
package com.elberex.myteam.screens.employees_tab.check_required

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.MaterialAttemptModuleModel
import com.elberex.myteam.usecase.GetCheckRequiredListUseCase
import com.elberex.myteam.usecase.GetModuleListUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The answers of a manager's team that wait for review, page by page, grouped by module. Each
 * module takes the content types of the manager's module list, so its "all" action opens the
 * module's materials.
 */
class CheckRequiredListViewModel(
    private val getCheckRequiredListUseCase: GetCheckRequiredListUseCase,
    private val getModuleListUseCase: GetModuleListUseCase
) : ElberexViewModel() {

    sealed class State {
        class Loading : State()
        class Success(val modules: Map<MaterialAttemptModuleModel, List<MaterialAttemptModel>>) : State()
        class Error(val t: Throwable) : State()
    }

    val state = MutableStateFlow<State>(State.Loading())
    /**
     * Pages merged so far. A page above 1 builds on this map; page 1 or lower replaces it.
     */
    private var loaded = linkedMapOf<MaterialAttemptModuleModel, List<MaterialAttemptModel>>()

    /** Loads [page] (1 starts over) and reports its end to [callback]. */
    fun load(managerId: Int, page: Int, callback: OnLoadPageFinishCallback) {
        viewModelScope.launch {
            try {
                // Fetched for every page so each group can take the module list's entry for its
                // moduleId. A module missing from the list keeps the group as received.
                val modules = getModuleListUseCase.execute(managerId).associateBy { it.moduleId }
                val result = getCheckRequiredListUseCase.execute(GetCheckRequiredListUseCase.Argument(managerId, page))
                // Works on a copy, so loaded changes only after the whole page has merged.
                val merged = if (page <= 1) linkedMapOf() else LinkedHashMap(loaded)
                result.modules.forEach { (group, attempts) ->
                    val module = modules[group.module.moduleId]?.let { group.copy(module = it) } ?: group
                    // Matches by moduleId, so the key from an earlier page stays. For example,
                    // module 7 with 3 answers on page 1 and 2 answers on page 2 gives one key with
                    // 5 answers.
                    val key = merged.keys.firstOrNull { it.module.moduleId == module.module.moduleId } ?: module
                    merged[key] = merged[key].orEmpty() + attempts
                }
                loaded = merged
                state.value = State.Success(merged)
                // isLastPage tells the paging whether to ask for more.
                callback.onLoadPageFinished(result.isLastPage)
            } catch (t: Throwable) {
                // On failure, loaded stays as it was and the paging is told about the error.
                callback.onLoadPageError()
                state.value = State.Error(t)
            }
        }
    }
}
