/*
 * Loads the team members for a material list filter. load sets Loading at once, then a
 * viewModelScope coroutine replaces it with Success holding the use case's result for the module,
 * manager, module type and query, or with Error carrying what was thrown.
 */
package com.elberex.myteam.screens.materials_tab.filter.user

import androidx.lifecycle.viewModelScope
import com.elberex.myteam.screens.materials_tab.filter.common.FilterSelectViewModel
import com.elberex.myteam.usecase.GetAssignedUsersUseCase
import kotlinx.coroutines.launch

/** The team members a team material list may be filtered by, those whose name has the query. */
class FilterSelectUserViewModel(private val getAssignedUsersUseCase: GetAssignedUsersUseCase) : FilterSelectViewModel() {

    fun load(moduleId: Int, managerId: Int, moduleType: String, query: String) {
        state.value = Result.Loading()
        viewModelScope.launch {
            state.value = try {
                Result.Success(getAssignedUsersUseCase.execute(GetAssignedUsersUseCase.Argument(moduleId, managerId, moduleType, query)))
            } catch (t: Throwable) {
                Result.Error(t)
            }
        }
    }
}
