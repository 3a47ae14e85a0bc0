/*
 * Sends one recovery request per call and reports its progress on dataFlow: Loading, then Success
 * with the resend delay and whether a new code went out, or Error. A reply that carries an error
 * is thrown as CodeException, so server and network failures reach the screen the same way.
 */
package com.elberex.authorization.screens.restore.restore_password

import androidx.lifecycle.viewModelScope
import com.elberex.authorization.screens.restore.RestoreModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.core.services.CodeException
import com.elberex.core.toBoolean
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** Asks the server to send a password recovery code by "email" or "phone". */
class RestorePasswordViewModel(private val api: AuthRetrofitInteractorService) : com.elberex.core.experemental.screens.viewmodel.ElberexViewModel() {

    /**
     * replay = 1 gives a late collector the last result.
     */
    val dataFlow = MutableSharedFlow<Result>(replay = 1)

    fun request(method: String, input: String) {
        viewModelScope.launch {
            dataFlow.emit(Result.Loading())
            try {
                // method names the channel ("email" or "phone"), and input is the address or login
                // typed for it.
                val response = api.restorePassword(JsonObject().apply {
                    addProperty("type", method)
                    addProperty("value", input)
                })
                response.error?.let { throw CodeException(it.code, it.message) }
                // isNewCode comes as a number and is turned into a Boolean here.
                dataFlow.emit(Result.Success(RestoreModel(response.success.resendTime, response.success.isNewCode.toBoolean())))
            } catch (e: Throwable) {
                dataFlow.emit(Result.Error(e))
            }
        }
    }

    sealed class Result {
        class Loading : Result()
        class Success(val data: RestoreModel) : Result()
        class Error(val t: Throwable) : Result()
    }
}
