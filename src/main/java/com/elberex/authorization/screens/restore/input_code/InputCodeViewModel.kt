/*
 * Drives the recovery code step with two independent requests. Each reports Loading, then Success
 * or Error, on its own flow, so a screen can show resend and check progress separately. Both
 * request bodies start from the same type and value pair, and checking adds the typed code. A
 * reply carrying an error is raised as CodeException and ends up as Error like any other failure.
 */
package com.elberex.authorization.screens.restore.input_code

import androidx.lifecycle.viewModelScope
import com.elberex.authorization.screens.restore.RestoreModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.CodeException
import com.elberex.core.toBoolean
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The recovery code step: [getCode] asks for another code on a channel ([getCodeFlow]); [sendCode]
 * checks a typed code on the recovery's channel ([sendCodeFlow]: a success without data means the code was accepted).
 */
class InputCodeViewModel(private val api: AuthRetrofitInteractorService) : ElberexViewModel() {

    /**
     * replay = 1 keeps the last result, so a collector that subscribes after an emit, for example
     * after the screen is rebuilt, still gets it.
     */
    val sendCodeFlow = MutableSharedFlow<Result>(replay = 1)
    val getCodeFlow = MutableSharedFlow<Result>(replay = 1)

    /** [type] the channel of the recovery, [preferredType] the one to send the code to now. */
    fun getCode(type: String, preferredType: String, login: String) {
        viewModelScope.launch {
            // Loading goes out before the request so the screen can react at once.
            getCodeFlow.emit(Result.Loading())
            try {
                // The new code is requested on preferredType.
                val response = api.restorePassword(body(preferredType, login))
                response.error?.let { throw CodeException(it.code, it.message) }
                // isNewCode arrives as a number and toBoolean turns it into the flag of
                // RestoreModel; resendTime is passed on unchanged.
                getCodeFlow.emit(Result.Success(RestoreModel(response.success.resendTime, response.success.isNewCode.toBoolean())))
            } catch (e: Throwable) {
                getCodeFlow.emit(Result.Error(e))
            }
        }
    }

    fun sendCode(type: String, preferredType: String, login: String, code: String) {
        viewModelScope.launch {
            sendCodeFlow.emit(Result.Loading())
            try {
                // The check uses type, the recovery's channel, with the typed code added to the
                // shared body.
                val response = api.checkRestoreCode(body(type, login).apply { addProperty("code", code) })
                response.error?.let { throw CodeException(it.code, it.message) }
                // The check returns no data, so Success with null means the code was accepted.
                sendCodeFlow.emit(Result.Success(null))
            } catch (e: Throwable) {
                sendCodeFlow.emit(Result.Error(e))
            }
        }
    }

    /**
     * The fields every restore request starts with: the channel, and the login as "value".
     */
    private fun body(type: String, login: String) = JsonObject().apply {
        addProperty("type", type)
        addProperty("value", login)
    }

    /**
     * Success from getCode carries a RestoreModel; Success from sendCode carries null.
     */
    sealed class Result {
        class Loading : Result()
        class Success(val data: RestoreModel?) : Result()
        class Error(val t: Throwable) : Result()
    }
}
