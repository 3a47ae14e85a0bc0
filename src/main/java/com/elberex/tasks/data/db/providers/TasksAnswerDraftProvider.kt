/*
 * Stores and reads answer drafts, each row tied to a draft by draft_task_id and to a field by
 * answer_id. Reads and deletes filter on one or both of those columns, so a draft's answers can be
 * handled as a group or one field at a time. insertOrUpdate looks up an existing row for the same
 * pair before writing, so a second save for a field reuses that row's id. getFileList returns the
 * stored paths of file and image answers.
 */
package com.elberex.tasks.data.db.providers

import com.elberex.objectstore.DaoExtender
import com.elberex.tasks.TasksDaoProvider
import com.elberex.tasks.data.db.tables.TaskAnswerDraftTable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class TasksAnswerDraftProvider @Inject constructor(daoProvider: TasksDaoProvider) :
    DaoExtender<Int, TaskAnswerDraftTable>(daoProvider, TaskAnswerDraftTable::class.java) {

    fun getListByDraftTaskId(draftId: Int): List<TaskAnswerDraftTable> {
        return dao.queryBuilder().apply {
            where().eq("draft_task_id", draftId)
        }.query()
    }

    fun deleteByDraftId(draftId: Int) {
        dao.deleteBuilder().apply {
            where().eq("draft_task_id", draftId)
        }.delete()
    }

    /**
     * Removes one answer of a draft; fieldId is matched against the answer_id column.
     */
    fun deleteById(draftId: Int, fieldId: Int) {
        dao.deleteBuilder().apply {
            where()
                .eq("draft_task_id", draftId)
                .and()
                .eq("answer_id", fieldId)
        }.delete()
    }

    /**
     * Loads only the draft_task_id column and removes duplicates in memory, so a draft with
     * several answers appears once: rows for drafts 3, 3, 5 give [3, 5].
     */
    fun getDraftIds(): List<Int> {
        return dao
            .queryBuilder()
            .selectColumns("draft_task_id")
            .query()
            .map { it.draftId }
            .distinct()
    }

    /**
     * Returns null when no answer matches both ids.
     */
    fun getAnswer(draftId: Int, answerId: Int): TaskAnswerDraftTable? {
        return dao.queryBuilder().apply {
            where()
                .eq("draft_task_id", draftId)
                .and()
                .eq("answer_id", answerId)
        }.queryForFirst()
    }

    /**
     * With draftId null, no draft filter is added and paths from every draft are returned.
     */
    fun getFileList(draftId: Int? = null): List<String> {
        return dao.queryBuilder().apply {
            selectColumns("file_path")
            val where = where().`in`(
                "type",
                listOf(TaskAnswerDraftTable.Type.FILE, TaskAnswerDraftTable.Type.IMAGE)
            )
            draftId?.let {
                where.and().eq("draft_task_id", it)
            }
        }.query().mapNotNull {
            // Rows whose filePath is null are dropped by mapNotNull.
            it.filePath
        }
    }

    fun insertOrUpdate(answer: TaskAnswerDraftTable) {
        // The id lookup and the write run together inside one callBatchTasks call.
        dao.callBatchTasks {
            // Take over the id of a stored answer for the same draft and field, or 0 when there is none
            answer.id = dao.queryBuilder().apply {
                selectColumns("id")
                where()
                    .eq("draft_task_id", answer.draftId)
                    .and()
                    .eq("answer_id", answer.answerId)
            }.queryForFirst()?.id ?: 0
            dao.createOrUpdate(answer)
        }
    }
}
