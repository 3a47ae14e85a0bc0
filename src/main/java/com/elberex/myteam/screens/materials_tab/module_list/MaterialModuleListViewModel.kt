/*
 * Fetches a manager's module list and publishes it on stateFlow, which starts at Loading. Each
 * request replaces the state with Success of the modules or with Error holding what the use case
 * threw.
 */
package com.elberex.myteam.screens.materials_tab.module_list

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.models.MaterialModuleModel
import com.elberex.myteam.usecase.GetModuleListUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The modules whose materials a manager follows. */
class MaterialModuleListViewModel(private val getModuleListUseCase: GetModuleListUseCase) : ElberexViewModel() {

    sealed class Result {
        class Loading : Result()
        class Success(val items: List<MaterialModuleModel>) : Result()
        class Error(val t: Throwable) : Result()
    }

    val stateFlow = MutableStateFlow<Result>(Result.Loading())

    /**
     * A repeat request does not set Loading first, so the previous result stays until the new one
     * arrives.
     */
    fun request(managerId: Int) {
        viewModelScope.launch {
            stateFlow.value = try {
                Result.Success(getModuleListUseCase.execute(managerId))
            } catch (t: Throwable) {
                Result.Error(t)
            }
        }
    }
}
