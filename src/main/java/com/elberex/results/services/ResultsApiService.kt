package com.elberex.results.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.rating.services.dtos.KpiDto
import retrofit2.http.GET
import retrofit2.http.Query

/** The results module's REST calls: the user's learning results and KPI points. */
interface ResultsApiService {

    /** The user's results in groups (one per module), only of [type] ("test", ...) and of module [moduleId] when given. */
    @GET("results/materials")
    suspend fun getMaterials(@Query("type") type: String?, @Query("module_id") moduleId: Int?): BaseElberexBean<List<ResultGroupDto>, Any>

    /** The user's KPI points. */
    @GET("results/kpi")
    suspend fun getKpi(): BaseElberexBean<List<KpiDto>, Any>
}
