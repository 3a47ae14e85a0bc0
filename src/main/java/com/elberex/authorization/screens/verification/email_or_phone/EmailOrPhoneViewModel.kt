/*
 * Loads the form fields for an email or phone verification step and requests a verification code,
 * publishing each outcome into one StateFlow. request reports Success or Error, and verify reports
 * OnNewCodeRequested or Error. The screen collects the flow and reacts to the latest value.
 */
package com.elberex.authorization.screens.verification.email_or_phone

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.data.models.VerifyModel
import com.elberex.authorization.usecase.GetCodeUseCase
import com.elberex.authorization.usecase.GetEmailOrPhoneFieldsUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import kotlinx.coroutines.flow.MutableStateFlow

class EmailOrPhoneViewModel(
    private val getEmailOrPhoneFieldsUseCase: GetEmailOrPhoneFieldsUseCase,
    private val getCodeUseCase: GetCodeUseCase,
) : ElberexViewModel() {

    /**
     * Starts as Loading. None of the Result classes are data classes, so each new result is a
     * distinct instance and is emitted even when its contents repeat an earlier one.
     */
    val dataFlow = MutableStateFlow<Result>(Result.Loading())

    fun request(type: String) {
        getEmailOrPhoneFieldsUseCase
            .invoke(GetEmailOrPhoneFieldsUseCase.Arguments(type))
            .onSuccess { result ->
                dataFlow.value = Result.Success(result.data)
            }
            .onFailure { exception ->
                dataFlow.value = Result.Error(exception)
            }
    }

    fun verify(type: String, input: String) {
        getCodeUseCase
            .invoke(GetCodeUseCase.Arguments(type, input))
            .onSuccess { result ->
                dataFlow.value = Result.OnNewCodeRequested(result.data)
            }
            .onFailure { exception ->
                dataFlow.value = Result.Error(exception)
            }
    }

    sealed class Result {
        class Loading : Result()

        /**
         * The verified parameter defaults to null, and request never sets it.
         */
        class Success(val data: List<VerificationModel>, val verified: VerifyModel? = null) :
            Result()

        class Error(val t: Throwable) : Result()
        class OnNewCodeRequested(val verified: VerifyModel) : Result()
    }
}
