/*
 * Declares the Retrofit call that posts a complaint as a JSON body. The server's reply, including
 * any error, comes back in a ResponseDto.
 */
package com.elberex.complain.data

import com.elberex.common_api.data.network.ResponseDto
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.POST

/** `{"entity_type", "entity_id", "comment_type", "comment_id", "type", "comment"}`: a complaint. */
interface ComplainApi {
    @POST("complaints")
    suspend fun addComplain(@Body body: JsonObject): ResponseDto<Any>
}
