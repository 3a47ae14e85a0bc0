/*
 * Manages task drafts that carry a delete_at time, compared in seconds against the current clock.
 * The read methods return only drafts whose delete_at is still in the future. deleteOutdated
 * removes drafts that have expired or are not in a given list of ids, and returns the ids it
 * removed, so that related data can also be cleaned up.
 */
package com.elberex.tasks.data.db.providers

import com.elberex.objectstore.DaoExtender
import com.elberex.tasks.TasksDaoProvider
import com.elberex.tasks.data.db.tables.TaskDraftTable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class TasksDraftProvider @Inject constructor(daoProvider: TasksDaoProvider) :
    DaoExtender<Int, TaskDraftTable>(daoProvider, TaskDraftTable::class.java) {

    fun getAvailableList(ids: List<Int>): List<TaskDraftTable> {
        val current = System.currentTimeMillis() / 1000
        return dao.queryBuilder().apply {
            // The and(where, or(...)) form gives: delete_at later than now AND (id in ids OR
            // start_time not null).
            val where = where().gt("delete_at", current)
            where.and(
                where,
                where.or(
                    where.`in`("id", ids),
                    where.isNotNull("start_time")
                )
            )
        }.query()
    }

    fun getListByTaskId(taskId: Int): List<TaskDraftTable> {
        val current = System.currentTimeMillis() / 1000
        return dao.queryBuilder().apply {
            where().eq("task_id", taskId).and()
                .gt("delete_at", current)
        }.query()
    }

    /**
     * Example: with existsIds [1, 2] and stored drafts 1 (live), 2 (expired) and 4, drafts 2 and 4
     * are deleted and [2, 4] is returned.
     */
    fun deleteOutdated(existsIds: List<Int>): List<Int> {
        val current = System.currentTimeMillis() / 1000
        return dao.callBatchTasks {
            val list = dao.queryBuilder().apply {
                selectColumns("id", "delete_at")
                where().le("delete_at", current)
                    .or().notIn("id", existsIds)
            }.query()
            val ids = list.map { it.id }
            dao.deleteBuilder().apply {
                where().`in`("id", ids)
            }.delete()
            // The list of deleted ids is returned from the batch block and becomes the method's
            // result.
            ids
        }
    }

    fun createDraft(draft: TaskDraftTable): Int {
        dao.create(draft)
        // Returns draft.id as it stands after create.
        return draft.id
    }

    fun clearSendStatisticFlag(ids: List<Int>) {
        dao.updateBuilder().apply {
            where().`in`("id", ids)
            // Sets analytic_send to true for every listed id.
            updateColumnValue("analytic_send", true)
        }.update()
    }
}
