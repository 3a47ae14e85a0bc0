/*
 * Declares the tasks server's endpoints for Retrofit: paged task and answer lists, single tasks
 * and answers, sending an answer, checking one field's value, the server time and the categories.
 * Every call suspends and returns the server's ResponseDto envelope. TasksApiService builds the
 * implementation and forwards to it.
 */
package com.elberex.tasks.services

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.tasks.data.api.response.AnswerDetailsResponseDto
import com.elberex.tasks.data.api.response.AnswersPageDto
import com.elberex.tasks.data.api.response.AnswersPostDto
import com.elberex.tasks.data.api.response.CategoryDto
import com.elberex.tasks.data.api.response.TaskResponseDto
import com.elberex.tasks.data.api.response.TasksPageDto
import com.elberex.tasks.data.api.response.TimeDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Retrofit service of the tasks module. */
interface TasksApi {

    /**
     * Retrofit repeats an array query once per element, so [3, 5] sends
     * category_ids[]=3&category_ids[]=5, and an empty array sends no such parameter.
     */
    @GET("tasks")
    suspend fun getTasks(
        @Query("category_ids[]") categoryIds: Array<Int>,
        @Query("page") page: Int
    ): ResponseDto<TasksPageDto>

    @GET("tasks/{id}")
    suspend fun getTask(@Path("id") id: Int): ResponseDto<TaskResponseDto>

    @GET("tasks/answers")
    suspend fun getAnswers(
        @Query("category_ids[]") categoryIds: Array<Int>,
        @Query("page") page: Int,
        @Query("statuses[]") statuses: Array<String>
    ): ResponseDto<AnswersPageDto>

    @GET("tasks/answers/{id}")
    suspend fun getAnswer(@Path("id") id: Int): ResponseDto<AnswerDetailsResponseDto>

    @POST("tasks/{id}/answers")
    suspend fun sendAnswers(@Path("id") taskId: Int, @Body body: AnswersPostDto): ResponseDto<TaskResponseDto>

    /**
     * The value travels in the query string, so Retrofit URL-encodes it; the reply's data is typed
     * only as Any.
     */
    @POST("tasks/{id}/fields/{field_id}/validate")
    suspend fun validateField(
        @Path("id") taskId: Int,
        @Path("field_id") fieldId: Int,
        @Query("value") value: String
    ): ResponseDto<Any>

    @GET("time")
    suspend fun getTime(): ResponseDto<TimeDto>

    @GET("tasks/categories")
    suspend fun getCategories(): ResponseDto<List<CategoryDto>>
}
