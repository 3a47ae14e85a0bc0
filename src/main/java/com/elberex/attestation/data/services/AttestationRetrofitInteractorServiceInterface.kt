/*
 * Declares the Retrofit calls for levels, tests, interviews and statistics. Each method returns a
 * Call that the caller runs, and every response comes wrapped in ResponseDto.
 */
package com.elberex.attestation.data.services

import com.elberex.attestation.data.dto.statistic.StatisticItemDTO
import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.data.api.InterviewLevelDTO
import com.elberex.core.data.attestation.AttestationItemDTO
import com.elberex.core.data.attestation.LevelDTO
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The evaluations module's requests to the company server, run on the synchronizer's thread: the
 * levels, the tests (the list without questions, one test with them), the interviews and the
 * user's records of both. A posted record comes back as the server keeps it.
 */
interface AttestationRetrofitInteractorServiceInterface {

    @GET("evaluations/levels")
    fun getLevels(): Call<ResponseDto<List<LevelDTO>>>

    @GET("evaluations/tests")
    fun getTests(): Call<ResponseDto<List<AttestationItemDTO>>>

    /**
     * The id fills the {id} part of the path.
     */
    @GET("evaluations/tests/{id}")
    fun getTest(@Path("id") id: Int): Call<ResponseDto<AttestationItemDTO>>

    @GET("evaluations/tests/statistics")
    fun getTestsStatistic(): Call<ResponseDto<List<StatisticItemDTO>>>

    /**
     * The records go as a JSON list in the body, and the reply holds them as the server stored
     * them.
     */
    @POST("evaluations/tests/statistics")
    fun sendTestsStatistic(@Body statistic: List<StatisticItemDTO>): Call<ResponseDto<List<StatisticItemDTO>>>

    /**
     * Interview levels use their own DTO, unlike test levels.
     */
    @GET("evaluations/interviews/levels")
    fun getInterviewLevels(): Call<ResponseDto<List<InterviewLevelDTO>>>

    @GET("evaluations/interviews")
    fun getInterviews(): Call<ResponseDto<List<AttestationItemDTO>>>

    @GET("evaluations/interviews/statistics")
    fun getInterviewsStatistic(): Call<ResponseDto<List<StatisticItemDTO>>>
}
