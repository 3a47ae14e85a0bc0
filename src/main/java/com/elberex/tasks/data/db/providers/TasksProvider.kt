/*
 * Reads and writes task rows keyed by id. It fetches a single task, maps task ids to their save
 * dates, and creates or updates a task in one call.
 */
package com.elberex.tasks.data.db.providers

import com.elberex.objectstore.DaoExtender
import com.elberex.tasks.TasksDaoProvider
import com.elberex.tasks.data.db.tables.TaskTable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TasksProvider @Inject constructor(daoProvider: TasksDaoProvider) :
    DaoExtender<Int, TaskTable>(daoProvider, TaskTable::class.java) {

    /**
     * Returns null when no task has this id.
     */
    fun getTask(taskId: Int): TaskTable? {
        return dao.queryBuilder().apply {
            where().eq("id", taskId)
        }.queryForFirst()
    }

    /**
     * Loads only id and save_date. Ids with no row are absent from the map; for example, ids [1,
     * 9] where only task 1 exists give a map with key 1 only.
     */
    fun getSaveDateById(ids: List<Int>): Map<Int, Int> {
        return dao.queryBuilder().apply {
            selectColumns("id", "save_date")
            where().`in`("id", ids)
        }.query().associate{ Pair(it.id, it.savingDate) }
    }

    fun insertOrUpdate(task:TaskTable) {
        dao.createOrUpdate(task)
    }
}
