package com.elberex.learningprograms.data.api

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.learningprograms.data.api.response.CommentsDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Retrofit service of the comments of a program or track. */
interface LearningCommentsApi {

    /** The comments of entity [id] of [contentType] ("learning_programs", "trajectory"), oldest first. */
    @GET("comments")
    suspend fun getComments(
        @Query("entity_type") contentType: String,
        @Query("entity_id") id: Int,
    ): ResponseDto<CommentsDto>

    /** Writes the caller's comment; the answer is the comment as stored. */
    @POST("comments")
    suspend fun sendComment(@Body body: CommentsDto.NewCommentDto): BaseElberexBean<CommentsDto.CommentDto, Any>
}
