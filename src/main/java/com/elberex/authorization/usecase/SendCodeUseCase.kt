/*
 * Posts the channel and the typed code as a JSON object and returns normally when the server has
 * no error. A reported error is thrown as a CodeException carrying the server's code and message.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException
import com.google.gson.JsonObject

/** Confirms the address last sent a code on [Arguments.type] with the typed code [Arguments.input]. */
class SendCodeUseCase(private val api: AuthRetrofitInteractorService) : UseCase<SendCodeUseCase.Arguments, Unit>() {

    override suspend fun execute(args: Arguments) {
        val response = api.sendCode(JsonObject().apply {
            addProperty("type", args.type)
            addProperty("code", args.input)
        })
        response.error?.let { throw CodeException(it.code, it.message) }
    }

    class Arguments(val type: String, val input: String)
}
