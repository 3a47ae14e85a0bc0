package com.elberex.message_chat.screens.news_feed

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.features.is_new.data.network.ProcessEventsPostDto
import com.elberex.message_chat.screens.news_feed.data.Comment
import com.elberex.message_chat.screens.news_feed.data.CommentBody
import com.elberex.message_chat.screens.news_feed.data.CommentsBean
import com.elberex.message_chat.screens.news_feed.data.News
import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.NewsItem
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The news feed's REST calls: the items, their likes, polls and comments, and uploads. */
interface NewsFeedApiService {

    /** The items the caller may read, newest first; [page] counts from 1. */
    @GET("news")
    fun getNews(@Query("page") page: Int, @Query("limit") limit: Int): Single<BaseElberexBean<News, Any>>

    @GET("news/{id}")
    fun getItem(@Path("id") id: Int): Single<BaseElberexBean<NewsItem, Any>>

    /** Publishes a new item (managers only). */
    @POST("news")
    fun publish(@Body body: NewsBody): Single<BaseElberexBean<NewsItem, Any>>

    /** Replaces the body of the caller's item. */
    @PUT("news/{id}")
    fun update(@Path("id") id: Int, @Body body: NewsBody): Single<BaseElberexBean<NewsItem, Any>>

    @DELETE("news/{id}")
    fun remove(@Path("id") id: Int): Single<BaseElberexBean<Any, Any>>

    /** Likes the item, or takes the caller's like back; answers whether it is liked now. */
    @POST("news/{id}/like")
    fun toggleLike(@Path("id") id: Int): Single<BaseElberexBean<Any, Any>>

    /** Votes for the answer [answerId] of the item's poll; answers the item as it is now. */
    @POST("news/{id}/survey/{answer_id}")
    fun vote(@Path("id") id: Int, @Path("answer_id") answerId: Int): Single<BaseElberexBean<NewsItem, Any>>

    /** Tells the server which items the caller has seen (entity type "news"). */
    @PUT("process/events")
    fun sendEvents(@Body body: ProcessEventsPostDto): Single<BaseElberexBean<Any, Any>>

    /** Uploads an image or a document of an item (multipart part "file"). */
    @Multipart
    @POST("news/files")
    fun upload(@Part file: MultipartBody.Part): Single<BaseElberexBean<UploadedFile, Any>>

    @Streaming
    @GET
    fun download(@Url url: String): Single<ResponseBody>

    /** A page of the item's comments, oldest first; the caller's new ones are read from then on. */
    @GET("news/{id}/comments")
    suspend fun getCommentsPage(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): BaseElberexBean<CommentsBean, Any>

    @POST("news/{id}/comments")
    suspend fun sendComment(@Path("id") id: Int, @Body body: CommentBody): BaseElberexBean<Comment, Any>
}
