package com.elberex.learningprograms.data.api

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.learningprograms.data.api.response.LearningItemDto
import com.elberex.learningprograms.data.api.response.LearningItemStatisticDto
import com.elberex.learningprograms.data.api.response.LearningItemsPageDto
import com.elberex.learningprograms.data.api.response.LearningNextNodeDto
import com.elberex.learningprograms.data.api.response.LearningNodesDto
import com.elberex.learningprograms.data.api.response.LearningUpdateDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Retrofit service of a module's learning items (programs and tracks), their statistics and track nodes. */
interface LearningItemsApi {

    /** One page of (id, updated_at) of every item of the module. */
    @GET("learning_items/updates")
    suspend fun getUpdates(
        @Query("module_id") moduleId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ResponseDto<LearningItemsPageDto<LearningUpdateDto>>

    /** One page of the items [query] names. */
    @POST("learning_items")
    suspend fun getUpdated(
        @Body query: LearningItemFilterQuery,
        @Query("page") page: Int,
        @Query("module_id") moduleId: Int,
        @Query("limit") limit: Int = 20,
    ): ResponseDto<LearningItemsPageDto<LearningItemDto>>

    /** One page of (id, updated_at) of the user's statistics of the module's items. */
    @GET("learning_items/statistics/updates")
    suspend fun getStatisticUpdates(
        @Query("module_id") moduleId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ResponseDto<LearningItemsPageDto<LearningUpdateDto>>

    /** One page of the user's statistics of the items [query] names. */
    @POST("learning_items/statistics")
    suspend fun getStatisticUpdated(
        @Body query: LearningItemFilterQuery,
        @Query("page") page: Int,
        @Query("module_id") moduleId: Int,
        @Query("limit") limit: Int = 20,
    ): ResponseDto<LearningItemsPageDto<LearningItemStatisticDto>>

    /** The nodes of track [id] (a learning item id). */
    @GET("learning_items/{id}/nodes")
    suspend fun getNodes(
        @Path("id") id: String,
        @Query("module_id") moduleId: Int,
    ): ResponseDto<LearningNodesDto>

    /** The user's current node of track [id] (a learning item id). */
    @GET("learning_items/{id}/next_node")
    suspend fun getNextNode(
        @Path("id") id: String,
        @Query("module_id") moduleId: Int,
    ): ResponseDto<LearningNextNodeDto>
}
