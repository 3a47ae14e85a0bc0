/*
 * Declares the Retrofit endpoints for reporting events and sending likes. Each call suspends and
 * returns the server's ResponseDto envelope.
 */
package com.elberex.core.features.is_new.data.network

import com.elberex.common_api.data.network.ResponseDto

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface EntityEventsApi {

    @PUT(value = "process/events")
    suspend fun sendEvents(
        @Body body: ProcessEventsPostDto
    ): ResponseDto<Any>

    /**
     * Retrofit puts type into the URL path, so a type of "discover" posts to discover/likes.
     */
    @POST("{entity_type}/likes")
    suspend fun sendLike(
        @Path(value = "entity_type") type: String,
        @Body json: LikePostDto
    ): ResponseDto<Int>
}
