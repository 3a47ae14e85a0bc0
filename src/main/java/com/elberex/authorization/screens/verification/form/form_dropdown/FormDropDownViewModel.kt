/*
 * Loads dropdown options page by page through GetFormDropDownFieldsUseCase and publishes them in
 * dataFlow. Every page fetched so far is kept in one list, and a request for page 1 clears it.
 */
package com.elberex.authorization.screens.verification.form.form_dropdown

import com.elberex.authorization.data.models.FormDropDownItemModel
import com.elberex.authorization.usecase.GetFormDropDownFieldsUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import kotlinx.coroutines.flow.MutableStateFlow

class FormDropDownViewModel(
    private val getFormDropDownFieldsUseCase: GetFormDropDownFieldsUseCase
) : ElberexViewModel() {

    sealed class Result {
        class Loading : Result()
        class Success(val data: List<FormDropDownItemModel>, val isLastPage: Boolean = false) :
            Result()

        class Error(val t: Throwable) : Result()
    }

    private val list: MutableList<FormDropDownItemModel> = mutableListOf()

    fun requestFields(id: Int, page: Int, query: String) {
        // Page 1 starts a new result, for example after a new query, so the list is emptied before
        // the request; later pages append to it.
        if (page == 1) list.clear()
        getFormDropDownFieldsUseCase(GetFormDropDownFieldsUseCase.Arguments(id, page, query))
            .onSuccess {
                list.addAll(it.data)
                // Publishes the same list instance each time. Success is not a data class, so
                // every new object differs from the last one and the StateFlow still emits.
                dataFlow.value = Result.Success(list, it.isLastPage)
            }.onFailure {
                dataFlow.value = Result.Error(it)
            }
    }

    /**
     * Starts as Loading; requestFields only ever sets Success or Error.
     */
    val dataFlow = MutableStateFlow<Result>(Result.Loading())
}
