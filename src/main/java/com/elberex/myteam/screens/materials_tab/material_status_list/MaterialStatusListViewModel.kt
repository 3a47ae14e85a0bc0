/*
 * Loads the status breakdown for one material and manager and publishes it on a state flow as
 * Loading, Success or Error. Each request call launches a coroutine in the view model scope, runs
 * the use case and emits the outcome for observers of stateFlow.
 */
package com.elberex.myteam.screens.materials_tab.material_status_list

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.models.MaterialStatusModel
import com.elberex.myteam.usecase.GetMaterialStatusListUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MaterialStatusListViewModel(private val getMaterialStatusListUseCase: GetMaterialStatusListUseCase) :
    ElberexViewModel() {
    /**
     * Starts as Loading, and request never sets it back to Loading, so a repeated request keeps
     * the previous result visible until the new one is emitted.
     */
    val stateFlow: MutableStateFlow<Result> = MutableStateFlow(Result.Loading())

    fun request(type: String, materialId: Int, managerId: Int) {
        viewModelScope.launch {
            try {
                val result = getMaterialStatusListUseCase.execute(
                    GetMaterialStatusListUseCase.Argument(
                        type,
                        materialId,
                        managerId
                    )
                )
                stateFlow.emit(Result.Success(result))
            } catch (t: Throwable) {
                t.printStackTrace()
                // A failure is emitted as Error carrying the exception, so the collector can show
                // it instead of the coroutine failing.
                stateFlow.emit(Result.Error(t))
            }
        }
    }

    sealed class Result {
        class Loading : Result()
        class Success(val items: List<MaterialStatusModel>) : Result()
        class Error(val t: Throwable) : Result()
    }
}
