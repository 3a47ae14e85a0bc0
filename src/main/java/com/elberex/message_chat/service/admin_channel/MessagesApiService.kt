/*
 * Retrofit interface for the admin channel. Most calls are suspend functions that return the
 * server's BaseElberexBean envelope. The feedback call alone returns an Rx Single. The nested
 * classes are the payload shapes inside each envelope: message lists, a single message, and pages
 * with their Meta paging data.
 */
package com.elberex.message_chat.service.admin_channel

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.Meta
import com.elberex.core.data.tags.TagDto
import com.elberex.core.services.dto.MessageDto
import com.elberex.message_chat.screens.news_feed.data.Comment
import com.elberex.message_chat.screens.news_feed.data.CommentBody
import com.elberex.message_chat.screens.news_feed.data.CommentsBean
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The admin channel's REST calls: the messages (all, or paged and filtered by tags), their tags,
 * likes and comments, and messages to support.
 */
interface MessagesApiService {

    /** All messages of the caller's company, with the caller's like and is-new state. */
    @GET("messages")
    suspend fun getMessages(): BaseElberexBean<MessagesResponse, Any>

    /** A page of the messages (from 1) with any of [tags] (every message when empty), newest first. */
    @GET("messages")
    suspend fun getMessages(@Query("page") page: Int, @Query("tags[]") tags: List<Int>): BaseElberexBean<MessagesPage, Any>

    /**
     * A single message by its id.
     */
    @GET("messages/{id}")
    suspend fun getMessage(@Path("id") id: Int): BaseElberexBean<MessageResponse, Any>

    /** A page of the tags of the company's messages (from 1). */
    @GET("messages/tags")
    suspend fun getTags(@Query("page") page: Int): BaseElberexBean<TagsPage, Any>

    /** A page of the message's comments, oldest first; the caller's new ones are read from then on. */
    @GET("messages/{id}/comments")
    suspend fun getComments(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): BaseElberexBean<CommentsBean, Any>

    /**
     * Posts one comment to the message; the answer is the comment as it was created.
     */
    @POST("messages/{id}/comments")
    suspend fun sendComment(@Path("id") id: Int, @Body body: CommentBody): BaseElberexBean<Comment, Any>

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

    /**
     * The list is nullable, so callers have to handle a missing messages field.
     */
    class MessagesResponse(val messages: List<MessageDto>?)

    class MessageResponse(val message: MessageDto)

    /**
     * One page of messages together with its paging data.
     */
    class MessagesPage(val messages: List<MessageDto>, val meta: Meta)

    /**
     * One page of tags together with its paging data.
     */
    class TagsPage(val tags: List<TagDto>, val meta: Meta)
}
