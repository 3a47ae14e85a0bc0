/*
 * Loads one page of attempts per call and keeps the running list. Each page is fetched in
 * viewModelScope, merged into items, published as Success on stateFlow and then reported to the
 * pagination callback. A failure reports an error to the callback and publishes Error.
 */
package com.elberex.myteam.screens.materials_tab.material_attempts_list

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.usecase.GetMaterialAttemptListUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The team's attempts at a material in one status, page by page (an empty page ends the list). */
class MaterialAttemptsListViewModel(private val getMaterialAttemptListUseCase: GetMaterialAttemptListUseCase) : ElberexViewModel() {

    sealed class Result {
        class Loading : Result()
        class Success(val items: List<MaterialAttemptModel>) : Result()
        class Error(val t: Throwable) : Result()
    }

    val stateFlow = MutableStateFlow<Result>(Result.Loading())
    /**
     * The attempts of every page loaded so far, in page order; Success always carries this whole
     * list.
     */
    private var items: List<MaterialAttemptModel> = emptyList()

    fun load(type: String, materialId: Int, managerId: Int, status: String, page: Int, callback: OnLoadPageFinishCallback) {
        viewModelScope.launch {
            try {
                val loaded = getMaterialAttemptListUseCase.execute(
                    GetMaterialAttemptListUseCase.Argument(type, materialId, managerId, status, page)
                )
                // Page 1 or lower replaces the list and later pages append, e.g. 20 items then a
                // page of 15 gives 35.
                items = if (page <= 1) loaded else items + loaded
                stateFlow.value = Result.Success(items)
                // True when the page came back empty, which tells the pagination there is nothing
                // more to ask for.
                callback.onLoadPageFinished(loaded.isEmpty())
            } catch (t: Throwable) {
                callback.onLoadPageError()
                stateFlow.value = Result.Error(t)
            }
        }
    }
}
