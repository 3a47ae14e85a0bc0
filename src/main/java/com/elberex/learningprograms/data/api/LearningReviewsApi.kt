package com.elberex.learningprograms.data.api

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.learningprograms.data.api.response.ReviewDto
import com.elberex.learningprograms.data.api.response.ReviewsPageDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Retrofit service of the user's reviews of programs and tracks. */
interface LearningReviewsApi {

    /** The user's review of entity [id] of [contentType]. */
    @GET("reviews/my")
    suspend fun getMyReview(
        @Query("entity_type") contentType: String,
        @Query("entity_id") id: Int,
    ): ResponseDto<ReviewDto>

    /** Stores the user's review, in place of the one they gave before. */
    @POST("reviews")
    suspend fun sendReview(@Body review: ReviewDto): ResponseDto<ReviewDto>

    /** Page [page] of the reviews of entity [id] of [contentType], newest first. */
    @GET("reviews")
    suspend fun getReviews(
        @Query("entity_type") contentType: String,
        @Query("entity_id") id: Int,
        @Query("page") page: Int,
    ): ResponseDto<ReviewsPageDto>
}
