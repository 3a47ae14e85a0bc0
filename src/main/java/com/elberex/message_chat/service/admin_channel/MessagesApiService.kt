package com.elberex.message_chat.service.admin_channel

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.services.dto.MessageDto
import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The admin channel's REST calls: the messages, likes, and messages to support.
 */
interface MessagesApiService {

    /** All messages of the caller's company, with the caller's like and is-new state. */
    @GET("messages")
    suspend fun getMessages(): BaseElberexBean<MessagesResponse, Any>

    /** Likes the message; answers it as it is now. */
    @POST("messages/{id}/like")
    suspend fun sendLike(@Path("id") id: Int): BaseElberexBean<MessageResponse, Any>

    /** Takes the caller's like back; answers the message as it is now. */
    @DELETE("messages/{id}/like")
    suspend fun sendUnlike(@Path("id") id: Int): BaseElberexBean<MessageResponse, Any>

    /** Sends a message to the company's support; success is 1 when it was taken. */
    @FormUrlEncoded
    @POST("support/feedback")
    fun sendFeedback(
        @Field("subject") subject: String,
        @Field("message") message: String,
        @Field("info") info: String
    ): Single<BaseElberexBean<Int, Any>>

    class MessagesResponse(val messages: List<MessageDto>?)

    class MessageResponse(val message: MessageDto)
}
