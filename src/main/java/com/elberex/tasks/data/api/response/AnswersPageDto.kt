/*
 * Holds one page of the user's answers with its paging data and a flag for changed statuses. Each
 * answer carries a short summary of its task.
 */
package com.elberex.tasks.data.api.response

/** A page of the user's submitted answers (GET tasks/answers). */
class AnswersPageDto(val answers: List<AnswerDto>?, val meta: Meta) {
    /** [hasChangedStatuses]: whether any answer's status changed since the user last saw it. */
    class Meta(val hasChangedStatuses: Boolean, val pagination: PaginationDto?)

    /** One answer; [createdAt] is Unix seconds. */
    class AnswerDto(
        val id: Int,
        val status: String?,
        val createdAt: Long,
        val hasComment: Int,
        val hasStatusChanged: Int,
        val answerPoints: Int?,
        val task: TaskDto?,
    ) {
        /**
         * A lighter task summary than the full TaskDto, enough for one history row.
         */
        class TaskDto(val id: Int, val categoryId: Int, val name: String, val isRating: Int?, val maxPoints: Int?)
    }
}
