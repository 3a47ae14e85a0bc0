/*
 * Holds the verification form's fields and publishes each load, refresh, send and failure as a
 * Result on dataFlow. requestFormFields fills the shared items list and must run before
 * updateFields, which can only fill in items already in that list. send publishes the use case's
 * returned data and acceptance flag. Each Success built from items wraps that same mutable list,
 * so later edits to items also show through Success values emitted earlier.
 */
package com.elberex.authorization.screens.verification.form

import androidx.lifecycle.viewModelScope

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownRepository
import com.elberex.authorization.usecase.GetFormFieldsUseCase
import com.elberex.authorization.usecase.SendFormUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class FormViewModel(
    private val getFormFieldsUseCase: GetFormFieldsUseCase,
    private val sendFormUseCase: SendFormUseCase,
    private val selectionRepository: FormDropDownRepository
) : ElberexViewModel() {

    private val items = mutableListOf<VerificationModel>()

    /**
     * Starts as Loading, so a collector sees a loading state until the first load, refresh or send
     * finishes.
     */
    val dataFlow = MutableStateFlow<Result>(Result.Loading())


    fun requestFormFields(){
        getFormFieldsUseCase(Unit)
            .onSuccess { result ->
                items.clear()
                items.addAll(result.data)
                dataFlow.value = Result.Success(
                    items
                )
            }
            .onFailure { error ->
                dataFlow.value = Result.Error(error)
            }
    }


    /**
     * The use case runs on the IO dispatcher, and the result is emitted back in viewModelScope's
     * context.
     */
    fun send(){
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    sendFormUseCase.invoke()
                }.apply {
                    // hasError is true if at least one returned field has hasError set, even when
                    // isAccepted is true.
                    dataFlow.emit(Result.Success(
                        data,
                        isAccepted,
                        data.any { it.hasError }
                    ))
                }
            } catch (e: Throwable) {
                dataFlow.emit(Result.Error(e))
            }
        }
    }


    fun updateFields(){
        viewModelScope.launch {
            try {
                // Each map entry pairs a categoryId with a list of selected values, and the first
                // value becomes the input of the first item with that categoryId. For example, an
                // entry with key 3 and values [a, b] sets input to a. Keys that match no item are
                // skipped, and an empty value list throws, which ends up as Error.
                val data = selectionRepository.fetch()
                data.forEach { map ->
                    items.firstOrNull { it.categoryId == map.key }?.apply {
                        input = map.value.first()
                    }
                }
                dataFlow.value = Result.Success(
                    items
                )
            } catch (e: Throwable) {
                dataFlow.emit(Result.Error(e))
            }
        }
    }






    sealed class Result{
        class Loading() : Result()
        /**
         * isSended carries send's acceptance flag. Loads and refreshes leave it false.
         */
        class Success(val data : List<VerificationModel>, val isSended : Boolean = false, val hasError: Boolean = false) : Result()
        class Error(val t: Throwable) : Result()
    }
}
