/*
 * Nested shapes of one task attempt as the server sends it for review: the member who answered,
 * the task, and the reviewer. Almost every field is nullable. Only id and isNew are plain Ints,
 * and isNew is 1 while the attempt is unopened.
 */
package com.elberex.myteam.services.dtos.answers

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image

/**
 * An attempt of a team member at a task as the reviewing manager sees it: who answered, the
 * attempt's [status] ("checking", "refinement", "completed", "failed"), the reviewer's [comment],
 * [createdAt] in seconds, the task, whether the manager must check it and the answered [fields].
 */
class QuestionDto(
    val id: Int,
    val user: UserDto?,
    val status: String?,
    val comment: String?,
    val createdAt: Long?,
    val task: TaskDto?,
    val isCheckRequiredByManager: Boolean?,
    val reviewer: ReviewerDto?,
    val fields: List<TaskFieldDto>?,
    val isNew: Int
) {
    /**
     * The member who made the attempt. The name comes as separate first and last parts, either of
     * which may be absent.
     */
    class UserDto(val id: Int, val firstName: String?, val lastName: String?, val avatar: ApiFile?)

    /**
     * The task that was answered: its name, description and image, each possibly absent.
     */
    class TaskDto(val name: String?, val description: String?, val image: Image?)

    /** [type]: "manager", "admin" or "integration"; [isDeleted] 1 when the reviewer's account is gone. */
    class ReviewerDto(val id: Int?, val name: String?, val avatar: ApiFile?, val type: String?, val isDeleted: Int)
}
