/*
 * Builds a task's web link from the shared company URL helper, the tasks segment and the task id.
 */
package com.elberex.tasks.deeplinks

import com.elberex.parser.createCompanyWebUrl

/**
 * Writes the web link of a task, "tasks/{taskId}", which [TasksUrlConverter] reads back.
 */
class TasksFormatter {
    fun formatWebUrl(args: TasksFormatterArguments): String =
        createCompanyWebUrl(TasksUrlConverter.TASKS, args.taskId.toString())
}
