/*
 * Wraps the Retrofit TasksApi for the tasks module. Each method passes its arguments straight
 * through, except sendAnswers, which packs the attempt id, answers and geolocation into the single
 * AnswersPostDto body the endpoint takes. Nothing is cached, retried or caught here, so a failed
 * request's exception reaches the caller.
 */
package com.elberex.tasks.services

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.tasks.data.api.response.AnswerDetailsResponseDto
import com.elberex.tasks.data.api.response.AnswerPostDto
import com.elberex.tasks.data.api.response.AnswersPageDto
import com.elberex.tasks.data.api.response.AnswersPostDto
import com.elberex.tasks.data.api.response.GeoLocationPostDto
import com.elberex.tasks.data.api.response.TaskResponseDto
import com.elberex.tasks.data.api.response.TasksPageDto
import com.elberex.tasks.data.api.response.TimeDto
import javax.inject.Inject

/**
 * The tasks module's requests to the company server. Replies come back as sent (the envelope with
 * its error part); callers check the error.
 */
class TasksApiService @Inject constructor(factory: NetworkApiFactory) {

    /**
     * Created once per instance from the factory's Retrofit builder, so the base URL and
     * converters are whatever the factory sets; each TasksApiService holds its own proxy.
     */
    private val api = factory.getRetrofit().build().create(TasksApi::class.java)

    /** Page [page] (from 1) of the available tasks of [categoryIds] (all when empty). */
    suspend fun getTasksByPage(categoryIds: Array<Int>, page: Int): ResponseDto<TasksPageDto> =
        api.getTasks(categoryIds, page)

    /** One task with its fields. */
    suspend fun getTaskById(id: Int): ResponseDto<TaskResponseDto> = api.getTask(id)

    /** Page [page] of the user's answers of [categoryIds] with [statuses] (all when empty). */
    suspend fun getAnswersByPage(categoryIds: Array<Int>, page: Int, statuses: Array<String>): ResponseDto<AnswersPageDto> =
        api.getAnswers(categoryIds, page, statuses)

    /** One answer ([attemptId]) with its review. */
    suspend fun getAnswersDetails(attemptId: Int): ResponseDto<AnswerDetailsResponseDto> = api.getAnswer(attemptId)

    /** Sends an answer of task [taskId]; [attemptId] when it reworks an earlier answer. */
    suspend fun sendAnswers(
        taskId: Int,
        attemptId: Int?,
        answers: List<AnswerPostDto>,
        geolocation: GeoLocationPostDto?
    ): ResponseDto<TaskResponseDto> = api.sendAnswers(taskId, AnswersPostDto(attemptId, answers, geolocation))

    /** Asks the server whether [value] is valid for field [fieldId]; an invalid value comes back as an error. */
    suspend fun validateField(taskId: Int, fieldId: Int, value: String): ResponseDto<Any> =
        api.validateField(taskId, fieldId, value)

    /**
     * Returns the time envelope as received; any conversion into milliseconds happens in the
     * caller.
     */
    suspend fun getTimeInMillis(): ResponseDto<TimeDto> = api.getTime()
}
