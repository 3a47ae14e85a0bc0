/*
 * Loads the categories for a material list filter. load sets Loading on the inherited state at
 * once. A coroutine in viewModelScope then replaces it with Success holding the use case's result,
 * or with Error carrying whatever it threw.
 */
package com.elberex.myteam.screens.materials_tab.filter.category

import androidx.lifecycle.viewModelScope
import com.elberex.myteam.screens.materials_tab.filter.common.FilterSelectViewModel
import com.elberex.myteam.usecase.GetCategoriesUseCase
import kotlinx.coroutines.launch

/** The categories a team material list may be filtered by, those whose name has the query. */
class FilterSelectCategoryViewModel(private val getCategoriesUseCase: GetCategoriesUseCase) : FilterSelectViewModel() {

    fun load(moduleId: Int, managerId: Int, query: String) {
        state.value = Result.Loading()
        viewModelScope.launch {
            state.value = try {
                Result.Success(getCategoriesUseCase.execute(GetCategoriesUseCase.Argument(moduleId, managerId, query)))
            } catch (t: Throwable) {
                Result.Error(t)
            }
        }
    }
}
