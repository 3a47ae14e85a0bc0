/*
 * Holds the reply body of one submitted answer: its task, status, points, comments, the checking
 * user and the per-field answers.
 */
package com.elberex.tasks.data.api.response

/**
 * A submitted answer with its review: [status] is "checking", "completed", "failed" or
 * "refinement"; [reviewDate] is Unix seconds.
 */
class AnswerDetailsDto(
    val id: Int,
    val task: TaskDto,
    val status: String?,
    val createdAt: Long,
    val answerPoints: Int?,
    val comment: String?,
    val reviewDate: Long,
    val reviewer: UserDto?,
    val fields: List<AnswerDetailsFieldDto>,
) {
    /** A reviewer or commenter; [type] is "admin", "manager" or "integration". */
    class UserDto(val id: Int, val name: String?, val type: String?, val avatar: AvatarDto?)

    /**
     * An avatar image link with its size.
     */
    class AvatarDto(val url: String?, val size: Long)
}
