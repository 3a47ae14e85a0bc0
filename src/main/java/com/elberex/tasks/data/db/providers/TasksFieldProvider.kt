/*
 * Reads task field rows for a task.
 */
package com.elberex.tasks.data.db.providers

import com.elberex.objectstore.DaoExtender
import com.elberex.tasks.TasksDaoProvider
import com.elberex.tasks.data.db.tables.TaskFieldTable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TasksFieldProvider @Inject constructor(daoProvider: TasksDaoProvider) :
    DaoExtender<Int, TaskFieldTable>(daoProvider, TaskFieldTable::class.java) {

    /**
     * Returns every field row whose task_id equals taskId.
     */
    fun getListByTaskId(taskId: Int): List<TaskFieldTable> {
        return dao.queryBuilder().apply {
            where().eq("task_id", taskId)
        }.query()
    }
}
