/*
 * Retrofit endpoint for the last build. Its body is a loose Gson JsonObject rather than a typed
 * DTO, so the caller has to build the three fields by hand.
 */
package com.elberex.update_common.network

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.update_api.data.UpdateApkDto
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.POST

/** `{"company_id", "is_market", "is_united"}`: the last build of the app. */
internal interface UpdateNetworkApi {
    @POST("builds/last")
    suspend fun getLastBuild(@Body body: JsonObject): ResponseDto<UpdateApkDto>
}
