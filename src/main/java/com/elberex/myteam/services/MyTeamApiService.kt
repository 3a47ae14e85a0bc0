/*
 * Declares the Retrofit calls of the my team module. Each call returns the server's
 * BaseElberexBean envelope, and callers check its error part before reading success, as the
 * interactors and the view model do. Lists go out as repeated "name[]" query parameters, forms as
 * URL-encoded fields and ids as path segments. Retrofit leaves a null @Query value out of the URL,
 * so a null managerId, query or groupIds is simply not sent. A few default methods wrap the raw
 * calls, either unwrapping success for callers that only need the data or turning an error into a
 * CodeException.
 */
package com.elberex.myteam.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.myteam.services.dtos.CheckListDto
import com.elberex.myteam.services.dtos.EmployeeMaterialDto
import com.elberex.myteam.services.dtos.MaterialAttemptDto
import com.elberex.myteam.services.dtos.MaterialListDto
import com.elberex.myteam.services.dtos.ProgressReportDto
import com.elberex.myteam.services.dtos.SelectItemDto
import com.elberex.myteam.services.dtos.SurveyAnswersDto
import com.elberex.myteam.services.dtos.TeamDto
import com.elberex.myteam.services.dtos.TeamModuleDto
import com.elberex.myteam.services.dtos.TestAnswersDto
import com.elberex.myteam.services.dtos.TrackDetailsDto
import com.elberex.myteam.services.dtos.answers.QuestionDto
import com.elberex.myteam.services.dtos.filter.FilterDataDto
import com.elberex.myteam.services.dtos.filter.HierarchyDto
import com.elberex.myteam.services.dtos.materials.MaterialStatusListDto
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The my team module's REST calls. The caller must be a manager (error 13003 otherwise); a
 * [managerId] is the caller or a manager in the caller's team.
 */
interface MyTeamApiService {

    /**
     * The team of [managerId] (the caller's own when null), members whose name has [query] and,
     * when [groupIds] are given, who are in one of those groups.
     */
    @GET("myteam/team")
    suspend fun getTeam(
        @Query("manager_id") managerId: Int?,
        @Query("query") query: String?,
        @Query("group_ids[]") groupIds: List<Int>? = null
    ): BaseElberexBean<TeamDto, Any>

    /** The learning progress of the team of [managerId], one page per material. */
    @GET("myteam/reports/progress")
    suspend fun getProgressReport(@Query("manager_id") managerId: Int?): BaseElberexBean<ProgressReportDto, Any>

    /** The members of the team of [managerId] (the dashboard's widget opens one of them). */
    @GET("myteam/employees")
    suspend fun getEmployeesBean(@Query("manager_id") managerId: Int): BaseElberexBean<List<EmployeeListBean>, Any>

    /**
     * Returns only the success part of the envelope and turns a null list into an empty one, so
     * callers can iterate the result directly; a team with no data gives an empty list, not null.
     */
    suspend fun getEmployees(managerId: Int): List<EmployeeListBean> = getEmployeesBean(managerId).success.orEmpty()

    /** The subgroups of [groupId] (0: the top groups) that hold members of the team, page [page] (0 or 1: the first). */
    @GET("myteam/hierarchy")
    suspend fun getHierarchy(
        @Query("manager_id") managerId: Int,
        @Query("group_id") groupId: Int,
        @Query("page") page: Int
    ): BaseElberexBean<HierarchyDto, Any>

    /** The company's modules whose materials a manager follows. */
    @GET("myteam/modules")
    suspend fun getModulesBean(@Query("manager_id") managerId: Int): BaseElberexBean<List<TeamModuleDto>, Any>

    /**
     * Unlike getEmployees, this passes success through unchanged, so a caller gets null when the
     * server sends no list and has to handle that case.
     */
    suspend fun getModules(managerId: Int): List<TeamModuleDto>? = getModulesBean(managerId).success

    /** The materials of [moduleId] of [contentTypes] assigned to the team, page [page]. */
    @GET("myteam/materials")
    suspend fun getMaterials(
        @Query("module_id") moduleId: Int,
        @Query("content_types[]") contentTypes: List<String>,
        @Query("manager_id") managerId: Int,
        @Query("page") page: Int,
        @Query("query") query: String?,
        @Query("filter") filter: String?
    ): BaseElberexBean<MaterialListDto, Any>

    /** The filter the user saved under [name]; success null when none is. */
    @GET("myteam/filters/{name}")
    suspend fun getFilter(@Path("name") name: String): BaseElberexBean<FilterDataDto?, Any>

    /** Saves the filter (JSON) of the team material list [name]. */
    @FormUrlEncoded
    @POST("myteam/filters/{name}")
    suspend fun setFilter(@Path("name") name: String, @Field("filter") filter: String): BaseElberexBean<Boolean, Any>

    /** The team's members and attempts of a material by status. */
    @GET("myteam/materials/{type}/{id}/statuses")
    suspend fun getMaterialStatusList(
        @Path("type") materialType: String,
        @Path("id") materialId: Int,
        @Query("manager_id") managerId: Int
    ): BaseElberexBean<MaterialStatusListDto, Any>

    /** The team's attempts of a material in [status], page [page]. */
    @GET("myteam/materials/{type}/{id}/attempts")
    suspend fun getMaterialAttempts(
        @Path("type") materialType: String,
        @Path("id") materialId: Int,
        @Query("manager_id") managerId: Int,
        @Query("status") status: String,
        @Query("page") page: Int
    ): BaseElberexBean<List<MaterialAttemptDto>, Any>

    /** How many answers of the team of [managerId] wait for the manager's review. */
    @GET("myteam/check/count")
    suspend fun getCheckCount(@Query("manager_id") managerId: Int): BaseElberexBean<Int, Any>

    /** The answers that wait for the manager's review, by module, page [page]. */
    @GET("myteam/check/list")
    suspend fun getCheckList(
        @Query("manager_id") managerId: Int,
        @Query("page") page: Int
    ): BaseElberexBean<CheckListDto, Any>

    /** The answers of [userId] to a material; a task's attempt is [sessionId]. */
    @GET("myteam/answers")
    suspend fun getAnswers(
        @Query("material_type") materialType: String,
        @Query("material_id") materialId: Int,
        @Query("user_id") userId: Int,
        @Query("manager_id") managerId: Int,
        @Query("session_id") sessionId: Int
    ): BaseElberexBean<List<QuestionDto>, Any>

    /**
     * The manager's review of attempt [sessionId]: [status] "accepted", "failed" or "rejected",
     * the [comment] and the comments to answers ([fields], a JSON list). Errors: 13006 the
     * attempt is reviewed already, 13007 it is not available.
     */
    @FormUrlEncoded
    @POST("myteam/answers/{session_id}/review")
    suspend fun setReview(
        @Path("session_id") sessionId: Int,
        @Field("material_type") materialType: String,
        @Field("status") status: String,
        @Field("comment") comment: String,
        @Field("fields") fields: String
    ): BaseElberexBean<Boolean, Any>

    /**
     * This is the raw delete call; removeTaskComment below wraps it and turns its error part into
     * an exception.
     */
    @DELETE("myteam/answers/{session_id}/comments/{comment_id}")
    suspend fun removeTaskCommentBean(
        @Path("session_id") sessionId: Int,
        @Path("comment_id") commentId: Int
    ): BaseElberexBean<Boolean, Any>

    /** Removes the manager's own comment [commentId] of attempt [sessionId]. */
    suspend fun removeTaskComment(sessionId: Int, commentId: Int) {
        // Only the error code goes into the CodeException. On success nothing is returned, so a
        // caller learns of a failure only through the exception.
        removeTaskCommentBean(sessionId, commentId).error?.let { throw com.elberex.core.services.CodeException(it.code) }
    }

    /** Takes the "new" mark off the items, a JSON object of entity type to ids. */
    @FormUrlEncoded
    @POST("myteam/is_new/clear")
    suspend fun clearIsNew(@Field("items") items: String): BaseElberexBean<Boolean, Any>

    /** The categories of the materials of [moduleId] assigned to the team. */
    @GET("myteam/categories")
    suspend fun getCategories(
        @Query("module_id") moduleId: Int,
        @Query("manager_id") managerId: Int
    ): BaseElberexBean<List<SelectItemDto>, Any>

    /** The team's members who have materials of [moduleId] assigned. */
    @GET("myteam/assigned_users")
    suspend fun getAssignedUsers(
        @Query("module_id") moduleId: Int,
        @Query("manager_id") managerId: Int,
        @Query("module_type") moduleType: String
    ): BaseElberexBean<List<SelectItemDto>, Any>

    /** The materials assigned to the team member [userId] with their progress. */
    @GET("myteam/employees/{user_id}/materials")
    suspend fun getEmployeeMaterials(
        @Path("user_id") userId: Int,
        @Query("manager_id") managerId: Int
    ): BaseElberexBean<List<EmployeeMaterialDto>, Any>

    /** The learning track [trackId] of the team member [userId]. */
    @GET("myteam/employees/{user_id}/tracks/{id}")
    suspend fun getTrackDetails(
        @Path("user_id") userId: Int,
        @Path("id") trackId: Int,
        @Query("manager_id") managerId: Int
    ): BaseElberexBean<TrackDetailsDto, Any>

    /** The test [testId] results of the team member [userId]: attempts and answers. */
    @GET("myteam/employees/{user_id}/tests/{id}")
    suspend fun getTestAnswers(
        @Path("user_id") userId: Int,
        @Path("id") testId: Int,
        @Query("manager_id") managerId: Int
    ): BaseElberexBean<TestAnswersDto, Any>

    /** The answers of the team member [userId] to the survey [surveyId]. */
    @GET("myteam/employees/{user_id}/surveys/{id}")
    suspend fun getSurveyAnswers(
        @Path("user_id") userId: Int,
        @Path("id") surveyId: Int,
        @Query("manager_id") managerId: Int
    ): BaseElberexBean<SurveyAnswersDto, Any>
}
