package com.elberex.core.features.blocking_message.data.network

import com.elberex.common_api.data.network.ResponseDto
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service of the messages that block the user until unblocked.
 */
interface BlockingMessageApi {

    /** One page (from 1) of the messages still blocking the user. */
    @GET("messages/blocking")
    suspend fun getBlockingMessages(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): ResponseDto<BlockingMessagesDto>

    /** Unblocks the message for the user; answers the message as it is now. */
    @POST("messages/{id}/unblock")
    suspend fun unblockMessage(@Path("id") id: Int): ResponseDto<BlockingMessageDto>
}
