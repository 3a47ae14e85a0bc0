/*
 * Turns three use-case calls into values of a single Result stream that the screen collects.
 * request loads the form fields, sendCode submits an entered code, and getNewCode asks for a fresh
 * code. Each one writes a success-specific Result, or Error carrying the throwable, into dataFlow,
 * which starts as Loading. Since a StateFlow holds only the latest value, a later call overwrites
 * any earlier result that has not yet been collected.
 */
package com.elberex.authorization.screens.verification.code

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.data.models.VerifyModel
import com.elberex.authorization.usecase.GetCodeFieldsUseCase
import com.elberex.authorization.usecase.GetCodeUseCase
import com.elberex.authorization.usecase.SendCodeUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess

import kotlinx.coroutines.flow.MutableStateFlow

internal class CodeViewModel(
    private val getCodeFieldsUseCase: GetCodeFieldsUseCase,
    private val sendCodeUseCase: SendCodeUseCase,
    private val getCodeUseCase: GetCodeUseCase
) : ElberexViewModel() {

    /**
     * None of these are data classes, so two instances are never equal. Two Accepted results in a
     * row are therefore both emitted rather than merged by the StateFlow.
     */
    sealed class Result {
        class Loading : Result()
        class Success(val data: List<VerificationModel>) : Result()
        class Accepted : Result()
        class Error(val t: Throwable) : Result()
        class OnNewCodeRequested(val verified: VerifyModel) : Result()
    }

    val dataFlow: MutableStateFlow<Result> = MutableStateFlow(Result.Loading())

    fun request(type: String, input: String) {
        getCodeFieldsUseCase(GetCodeFieldsUseCase.Arguments(type, input))
            .onSuccess { result ->
                dataFlow.value = Result.Success(result.data)
            }
            .onFailure { t ->
                dataFlow.value = Result.Error(t)
            }
    }

    fun sendCode(type: String, input: String) {
        sendCodeUseCase(SendCodeUseCase.Arguments(type, input))
            .onSuccess {
                dataFlow.value = Result.Accepted()
            }.onFailure { t ->
                dataFlow.value = Result.Error(t)
            }
    }

    /**
     * On success, the returned VerifyModel is wrapped in OnNewCodeRequested so the collector can
     * react to the new code.
     */
    fun getNewCode(type: String, adress: String) {
        getCodeUseCase(GetCodeUseCase.Arguments(type, adress))
            .onSuccess { result ->
                dataFlow.value = Result.OnNewCodeRequested(result.data)
            }
            .onFailure { t ->
                dataFlow.value = Result.Error(t)
            }
    }
}
