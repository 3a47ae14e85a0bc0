/*
 * Retrofit endpoint that both Google and Huawei senders use for their token.
 */
package com.elberex.mobileservice.api

import com.elberex.common_api.data.network.ResponseDto
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.POST

/** `{"token", "service", "os", "version"}` (and Huawei's "app_id"): the device's push token. */
interface PushTokenNetworkApi {
    /**
     * Errors come back in the response's error field, and callers turn them into a CodeException.
     */
    @POST("push/token")
    suspend fun sendToken(@Body body: JsonObject): ResponseDto<Any>
}
