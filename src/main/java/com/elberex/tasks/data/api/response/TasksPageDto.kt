/*
 * Holds one page of the task list with its paging data.
 */
package com.elberex.tasks.data.api.response

/** A page of tasks (GET tasks): the tasks and the paging "meta". */
class TasksPageDto(val tasks: List<TaskDto>, val meta: Meta) {
    class Meta(val pagination: PaginationDto?)
}
