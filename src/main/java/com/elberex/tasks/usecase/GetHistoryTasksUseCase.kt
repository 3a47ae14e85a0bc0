/*
 * Fetches one page of answers filtered by category ids and statuses, and builds an AnswerModel for
 * each, with its task and optional points. If the response has no success payload, the result is
 * an empty list with default meta.
 */
package com.elberex.tasks.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.toBoolean
import com.elberex.tasks.data.models.AnswerModel
import com.elberex.tasks.data.models.HistoryTaskModel
import com.elberex.tasks.data.models.MetaAnswersModel
import com.elberex.tasks.services.TasksApiService

class GetHistoryTasksUseCase(
    private val tasksApiService: TasksApiService
) : UseCase<GetHistoryTasksUseCase.Arguments, GetHistoryTasksUseCase.Result>() {

    public override suspend fun execute(args: Arguments): Result {
        val response = tasksApiService.getAnswersByPage(
            args.categoryIds.toTypedArray(),
            args.page,
            args.statuses.toTypedArray()
        )

        // "refinement" becomes "rejected", any status outside the four known values becomes
        // "none", and a null answers list yields an empty list.
        response.success?.let { success ->
            val answers = success.answers?.map { dto ->
                val status = when (dto.status) {
                    "checking" -> "checking"
                    "completed" -> "completed"
                    "failed" -> "failed"
                    "refinement" -> "rejected"
                    else -> "none"
                }
                val hasComment = dto.hasComment.toBoolean()
                val hasStatusChanged = dto.hasStatusChanged.toBoolean()

                // dto.task must be non-null, or the !! throws here.
                val task = HistoryTaskModel(
                    dto.task!!.id,
                    dto.task.categoryId,
                    dto.task.name
                )
                // Points exist only when isRating is 1: answerPoints null with maxPoints 10 gives
                // Points(0, 10), while isRating 0 gives null.
                val points = when (dto.task.isRating) {
                    1 -> AnswerModel.Points(dto.answerPoints ?: 0, dto.task.maxPoints ?: 0)
                    else -> null
                }
                AnswerModel(dto.id, status, dto.createdAt, hasComment, hasStatusChanged, task, points)
            }.orEmpty()

            val meta = MetaAnswersModel(success.meta.hasChangedStatuses, success.meta.pagination)
            return Result(answers, meta)
        }

        return Result(emptyList(), MetaAnswersModel())
    }

    class Arguments(val categoryIds: List<Int>, val statuses: List<String>, val page: Int)
    class Result(val items: List<AnswerModel>, val meta: MetaAnswersModel)
}
