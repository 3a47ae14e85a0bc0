/*
 * Declares the Retrofit calls for competency tests and their statistics.
 */
package com.elberex.attestation.data.services

import com.elberex.attestation.data.db.competencies.Competency
import com.elberex.attestation.data.db.competencies.CompetencyStatistic
import com.elberex.common_api.data.network.ResponseDto
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The competencies module's requests to the company server, run on the synchronizer's thread. */
interface CompetenciesApiService {

    /**
     * The reply is parsed straight into the stored Competency class.
     */
    @GET("competencies/tests")
    fun getTests(): Call<ResponseDto<List<Competency>>>

    @GET("competencies/statistics")
    fun getStatistics(): Call<ResponseDto<List<CompetencyStatistic>>>

    /**
     * The records go as one JSON list in the body, and the server's list of records comes back.
     */
    @POST("competencies/statistics")
    fun sendStatistics(@Body statistic: List<CompetencyStatistic>): Call<ResponseDto<List<CompetencyStatistic>>>
}
