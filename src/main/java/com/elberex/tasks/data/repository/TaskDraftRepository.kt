/*
 * Keeps unsent task answers in local tables, with one draft row per started answer and one answer
 * row per field, tied together by draft id. Drafts are created with an expiry date, and a field's
 * answer replaces its earlier one. Every delete path also removes the files the deleted rows
 * pointed to. deleteOutdatedDrafts and clearDrafts end by deleting every file that no remaining
 * answer lists.
 */
package com.elberex.tasks.data.repository

import com.elberex.tasks.data.db.providers.TasksAnswerDraftProvider
import com.elberex.tasks.data.db.providers.TasksDraftProvider
import com.elberex.tasks.data.db.tables.TaskAnswerDraftTable
import com.elberex.tasks.data.db.tables.TaskDraftTable
import com.elberex.tasks.data.model.TaskDraftModel
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.providers.TaskDraftFileProvider
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The user's unsent answers of tasks, kept on the device: a draft per started answer (it expires
 * [DRAFT_LIFETIME_DAYS] days after it was created) and its answered fields. Picked files are
 * copied into the app's draft folder, and removed with the answer that holds them.
 */
@Singleton
class TaskDraftRepository @Inject internal constructor(
    private val drafts: TasksDraftProvider,
    private val answers: TasksAnswerDraftProvider,
    private val files: TaskDraftFileProvider
) {

    /** A new, empty draft of [task], started at [location] when the task asks for one. */
    fun createDraft(task: TaskModel, location: TaskDraftModel.Geolocation?): TaskDraftModel {
        // Times are whole Unix seconds in an Int, e.g. 1,700,000,000,123 ms gives 1,700,000,000.
        val now = (System.currentTimeMillis() / 1000).toInt()
        val table = TaskDraftTable().apply {
            taskId = task.id
            name = task.name
            createdAt = now
            // Expiry is seven days later, i.e. now + 604,800 seconds.
            deleteAt = now + TimeUnit.DAYS.toSeconds(DRAFT_LIFETIME_DAYS).toInt()
            // With no location, all three start columns stay null and toModel gives no start
            // location.
            startLat = location?.lat
            startLng = location?.lng
            startTime = location?.time
        }
        drafts.createDraft(table)
        // The model is built from the table after it is stored, with no answers yet.
        return table.toModel(emptyList())
    }

    /** The draft with its answers; throws IllegalStateException when there is no such draft. */
    fun getDraft(draftId: Int): TaskDraftModel {
        val table = drafts.getObject(draftId) ?: throw IllegalStateException("No draft $draftId")
        return table.toModel(answers.getListByDraftTaskId(draftId).map { it.toModel() })
    }

    /** The unexpired drafts of task [taskId], without their answers. */
    fun getDraftListByTaskId(taskId: Int): List<TaskDraftModel> =
        drafts.getListByTaskId(taskId).map { it.toModel(emptyList()) }

    /** The unexpired drafts that hold an answer or a start location, without their answers. */
    fun getAvailableDrafts(): List<TaskDraftModel> =
        drafts.getAvailableList(answers.getDraftIds()).map { it.toModel(emptyList()) }

    /**
     * Stores [answer] in draft [draftId], in place of the field's earlier answer. A file picked
     * from another app (a content URI) is copied into the draft folder first.
     */
    suspend fun saveAnswer(draftId: Int, answer: TaskDraftModel.Answer) {
        // The earlier answer is read before the write so that its file path can be compared
        // afterwards.
        val old = answers.getAnswer(draftId, answer.id)
        val table = TaskAnswerDraftTable().apply {
            this.draftId = draftId
            answerId = answer.id
            name = answer.name
            // The table type is looked up by the model type's name; valueOf throws
            // IllegalArgumentException if no table type has that name.
            type = TaskAnswerDraftTable.Type.valueOf(answer.type.name)
        }
        when (val input = answer.input) {
            is TaskDraftModel.Answer.Input.Text -> table.value = input.value
            is TaskDraftModel.Answer.Input.Chooser -> {
                // Choices are stored as ids joined by commas, e.g. [3, 7] becomes "3,7"; toModel
                // splits them back.
                table.choices = input.values.joinToString(",")
                table.comment = input.comment
            }
            is TaskDraftModel.Answer.Input.File -> {
                // Only paths that start with content: are copied into the draft folder; any other
                // path is stored unchanged.
                table.filePath = if (input.path.startsWith(CONTENT_SCHEME)) files.storeFile(input.path) else input.path
                table.fileName = input.name
                table.fileSize = input.size
                table.lat = input.location?.lat
                table.lng = input.location?.lng
                table.time = input.location?.time
            }
        }
        answers.insertOrUpdate(table)
        // The old file is deleted only after the new row is written, and only when the path
        // changed, so saving the same file again keeps it.
        old?.filePath?.takeIf { it != table.filePath }?.let { files.deleteFile(it) }
    }

    /** Removes the answer of field [fieldId] from draft [draftId], with its file. */
    suspend fun deleteAnswer(draftId: Int, fieldId: Int) {
        // The path is read before the row is deleted, because the row is the only place it is
        // kept.
        val old = answers.getAnswer(draftId, fieldId)
        answers.deleteById(draftId, fieldId)
        old?.filePath?.let { files.deleteFile(it) }
    }

    /** Removes draft [draftId] with its answers and their files. */
    suspend fun deleteDraft(draftId: Int) {
        // Files are listed before the answer rows go, since the paths exist only in those rows.
        answers.getFileList(draftId).forEach { files.deleteFile(it) }
        answers.deleteByDraftId(draftId)
        drafts.deleteObject(draftId)
    }

    /**
     * Removes the drafts that expired or hold no answer (and no start location is kept for them),
     * their answers, and every file no answer holds any longer.
     */
    suspend fun deleteOutdatedDrafts() {
        // kept holds the ids of unexpired drafts that still have an answer or a start location.
        // deleteOutdated removes the other drafts, and each id it yields has its answers dropped.
        val kept = drafts.getAvailableList(answers.getDraftIds()).map { it.id }
        drafts.deleteOutdated(kept).forEach { answers.deleteByDraftId(it) }
        // Any draft file that is not among the remaining answers' paths is deleted.
        files.deleteUselessFiles(answers.getFileList())
    }

    /** Removes every draft, answer and draft file. */
    suspend fun clearDrafts() {
        drafts.deleteAll()
        answers.deleteAll()
        // An empty keep list leaves no file in use, so every draft file is removed.
        files.deleteUselessFiles(emptyList())
    }

    /**
     * A start location exists only when startTime is set; a missing latitude or longitude is then
     * read as 0.0.
     */
    private fun TaskDraftTable.toModel(answers: List<TaskDraftModel.Answer>) = TaskDraftModel(
        id = id,
        taskId = taskId,
        name = name,
        createdAt = createdAt,
        deleteAt = deleteAt,
        startLocation = startTime?.let { TaskDraftModel.Geolocation(startLat ?: 0.0, startLng ?: 0.0, it) },
        answers = answers,
        analyticSent = analyticSend
    )

    /**
     * FILE and IMAGE rows both become a file input, and both choice types become a chooser; any
     * other type is read as text, with missing columns read as empty strings.
     */
    private fun TaskAnswerDraftTable.toModel(): TaskDraftModel.Answer {
        val input = when (type) {
            TaskAnswerDraftTable.Type.FILE, TaskAnswerDraftTable.Type.IMAGE -> TaskDraftModel.Answer.Input.File(
                id = answerId,
                name = fileName.orEmpty(),
                path = filePath.orEmpty(),
                size = fileSize,
                location = time?.let { TaskDraftModel.Geolocation(lat ?: 0.0, lng ?: 0.0, it) }
            )
            // A null or empty choices column splits to [""], which toIntOrNull drops, so the
            // result has no values.
            TaskAnswerDraftTable.Type.SINGLE_CHOICE, TaskAnswerDraftTable.Type.MULTIPLE_CHOICE -> TaskDraftModel.Answer.Input.Chooser(
                id = answerId,
                values = choices.orEmpty().split(",").mapNotNull { it.toIntOrNull() },
                comment = comment
            )
            else -> TaskDraftModel.Answer.Input.Text(answerId, value.orEmpty())
        }
        return TaskDraftModel.Answer(answerId, name, TaskDraftModel.Answer.Type.valueOf(type.name), input)
    }

    companion object {
        const val DRAFT_LIFETIME_DAYS = 7L
        private const val CONTENT_SCHEME = "content:"
    }
}
