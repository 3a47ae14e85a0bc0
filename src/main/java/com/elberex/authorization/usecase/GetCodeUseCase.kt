/*
 * Posts the channel and address as a JSON object and throws a server error as a CodeException.
 * Otherwise it returns the code's expiry and resend times as a VerifyModel.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.VerifyModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException
import com.google.gson.JsonObject

/** Has a verification code sent to the address [Arguments.input] ("email" or "phone"). */
class GetCodeUseCase(private val api: AuthRetrofitInteractorService) :
    UseCase<GetCodeUseCase.Arguments, GetCodeUseCase.Result>() {

    override suspend fun execute(args: Arguments): Result {
        val response = api.getCode(JsonObject().apply {
            addProperty("type", args.type)
            addProperty("value", args.input)
        })
        // The error is checked first, so success is read only when the server reported no error.
        response.error?.let { throw CodeException(it.code, it.message) }
        return Result(VerifyModel(response.success.expireTime, response.success.resendTime))
    }

    class Arguments(val type: String, val input: String)

    class Result(val data: VerifyModel)
}
