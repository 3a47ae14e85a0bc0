package com.elberex.learningprograms.data.api

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.learningprograms.data.api.response.MaterialStatisticDto
import com.elberex.learningprograms.data.api.response.LearningProgramDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Retrofit service of learning programs' materials. */
interface LearningProgramsApi {

    /** Records the user's statistics of materials; answers them as stored. */
    @POST("learning_programs/statistics")
    suspend fun sendStatistics(
        @Query("module_id") moduleId: Int,
        @Body statistics: List<MaterialStatisticDto>,
    ): ResponseDto<List<MaterialStatisticDto>>

    /** Program [id] of module [moduleId] whole: sections, materials, statistics, offline packages. */
    @GET("learning_programs/{id}")
    suspend fun getProgram(
        @Path("id") id: Int,
        @Query("module_id") moduleId: Int,
    ): ResponseDto<LearningProgramDto>
}
