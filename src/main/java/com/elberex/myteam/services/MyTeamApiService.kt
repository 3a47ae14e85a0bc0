package com.elberex.myteam.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.myteam.services.dtos.ProgressReportDto
import com.elberex.myteam.services.dtos.TeamDto
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The my team module's REST calls. The caller must be a manager (error 13003 otherwise); a
 * [managerId] is the caller or a manager in the caller's team.
 */
interface MyTeamApiService {

    /** The team of [managerId] (the caller's own when null), members whose name has [query]. */
    @GET("myteam/team")
    suspend fun getTeam(
        @Query("manager_id") managerId: Int?,
        @Query("query") query: String?
    ): BaseElberexBean<TeamDto, Any>

    /** The learning progress of the team of [managerId], one page per material. */
    @GET("myteam/reports/progress")
    suspend fun getProgressReport(@Query("manager_id") managerId: Int?): BaseElberexBean<ProgressReportDto, Any>
}
