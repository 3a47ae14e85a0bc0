/*
 * Loads, caches and submits tasks by combining a remote tasks API with two local providers, one
 * for task rows and one for their field rows. Fetched task DTOs are turned into TaskTable rows and
 * then into TaskModel objects. The saving date moves through that chain and ends up as the model's
 * offline marker. Paging and single-task loads fall back to the local rows when the request
 * throws. Answers go the other way: input models are mapped to post DTOs, and a server rejection
 * that lists answer ids becomes SendFieldErrorThrowable.
 */
package com.elberex.tasks.data.repository

import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.CodeException
import com.elberex.core.toBoolean
import com.elberex.tasks.data.api.response.AnswerDetailsDto
import com.elberex.tasks.data.api.response.AnswerDetailsFieldDto
import com.elberex.tasks.data.api.response.AnswerPostDto
import com.elberex.tasks.data.api.response.GeoLocationPostDto
import com.elberex.tasks.data.api.response.LocationPostDto
import com.elberex.tasks.data.api.response.TaskDto
import com.elberex.tasks.data.db.providers.TasksFieldProvider
import com.elberex.tasks.data.db.providers.TasksProvider
import com.elberex.tasks.data.db.tables.TaskFieldTable
import com.elberex.tasks.data.db.tables.TaskTable
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.data.model.TaskAnswerModel
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.services.TasksApiService
import kotlinx.coroutines.flow.Flow

/**
 * Holds no state of its own. Every cached value lives in dbTasks and dbTasksFields, which getTask
 * writes and deleteTasks and clearLocalTasks remove.
 */
class TaskRepository(
    private val api: TasksApiService,
    private val dbTasks: TasksProvider,
    private val dbTasksFields: TasksFieldProvider,
) {

    /**
     * Paging starts at key 1, and each following key comes from the response pagination. The
     * fallback page has a null next key, so a failure ends paging after it. Pages loaded from the
     * network are not written to the database here.
     */
    fun getPageFlow(categoryIds: List<Int>): Flow<PagedSource.ResultPage<Int, TaskModel>> =
        PagedSource(1) { page: Int ->
            try {
                val response = api.getTasksByPage(categoryIds.toTypedArray(), page)
                val list = mutableListOf<TaskModel>()
                // Only the stored saving dates are read, so a task already kept locally keeps its
                // offline marker in the list. A missing id maps to 0, and toModel treats 0 as not
                // saved offline.
                val saveDateById = dbTasks.getSaveDateById(response.success.tasks.map { it.id })
                list.addAll(response.success.tasks.map { it.toTable(saveDateById[it.id] ?: 0).toModel(emptyList()) })
                PagedSource.Page(list, response.success.meta.pagination?.nextPage(), null)
            } catch (e: Throwable) {
                // Network failed: show the locally stored tasks instead
                PagedSource.Page(
                    dbTasks.list.sortedByDescending { it.savingDate }
                        .map {
                            // Every cached row is mapped with categoryId set to 0, whatever
                            // categories were requested.
                            it.categoryId = 0
                            it.toModel(emptyList())
                        },
                    null,
                    null,
                    e
                )
            }
        }.getFlow()

    /**
     * The cached row is read before the request so a refreshed task keeps its original saving
     * date.
     */
    suspend fun getTask(id: Int): TaskModel {
        val table = dbTasks.getTask(id)
        try {
            val response = api.getTaskById(id)
            // This throw happens inside the try, so a server error is caught below like a network
            // failure and returns the cached copy. The error only reaches the caller when no
            // cached row exists, and then it arrives as IllegalStateException.
            response.error?.let { throw CodeException(it.code ?: 0, it.message) }
            val task = response.success?.task ?: throw IllegalStateException()
            // A first save stamps Unix seconds, for example 1_700_000_000_123 ms becomes
            // 1_700_000_000.
            val taskTable = task.toTable(table?.savingDate ?: (System.currentTimeMillis() / 1000).toInt())
            val taskFields = task.fields?.map { f -> TaskFieldTable(task.id, f) } ?: emptyList()
            dbTasks.insertOrUpdate(taskTable)
            // All field rows are stored, but rows whose type TaskFieldTable.toModel does not know
            // are dropped from the returned model.
            dbTasksFields.addList(taskFields)
            return taskTable.toModel(taskFields.mapNotNull { it.toModel() })
        } catch (e: Throwable) {
            // Fall back to the cached task and its fields
            val fields = dbTasksFields.getListByTaskId(id).mapNotNull { it.toModel() }
            // The cached fields are read only on this path; the success path uses the freshly
            // fetched ones.
            return table?.toModel(fields) ?: throw IllegalStateException()
        }
    }

    /**
     * The column names differ because field rows are keyed by their owning task.
     */
    fun deleteTasks(ids: List<Int>) {
        dbTasks.deleteListByIds(ids, "id")
        dbTasksFields.deleteListByIds(ids, "task_id")
    }

    /**
     * An API error becomes CodeException with a missing code treated as 0. A missing success or
     * answer becomes IllegalStateException. The embedded task is mapped with saving date 0, so it
     * carries no offline marker.
     */
    suspend fun getAnswers(attemptId: Int): TaskAnswerModel =
        api.getAnswersDetails(attemptId)
            .let { if (it.error != null) throw CodeException(it.error!!.code ?: 0, it.error!!.message) else it.success }
            ?.answer
            .let { answer ->
                if (answer == null) throw IllegalStateException()
                return answer.toModel(answer.task.toTable(0).toModel(emptyList()))
            }

    suspend fun sendAnswer(taskId: Int, attemptId: Int?, answers: List<TaskAnswerModel.Field.Input>, location: TaskAnswerModel.Geolocation?): TaskModel? {
        api.sendAnswers(taskId, attemptId, answers.map { it.toPostDto() }, location?.toPostDto()).let {
            if (it.error != null) {
                // Ids of the answers rejected by the server
                val errorIds = ((it.error!!.log as? Map<*, *>)?.get("answers") as? List<*>)
                    ?.mapNotNull { answer -> (answer as? Map<*, *>)?.get("id")?.toString()?.toDoubleOrNull()?.toInt() }
                if (errorIds.isNullOrEmpty()) {
                    throw CodeException(it.error!!.code ?: 0, it.error!!.message)
                } else {
                    // Callers can catch this type to mark exactly the rejected fields.
                    throw SendFieldErrorThrowable(errorIds)
                }
            }
            // Returns null when the response has no success body or no task. The result is not
            // cached.
            return it.success?.task?.toTable(0)?.toModel(emptyList())
        }
    }

    /**
     * Carries only the ids of the rejected answer fields, with no message or code.
     */
    class SendFieldErrorThrowable(val errorIds: List<Int>) : Throwable()

    /**
     * The values start from a fresh TaskTable, so each nullable DTO value that is absent keeps
     * that table's default. image is the exception: it is set to null when absent.
     */
    private fun TaskDto.toTable(savingDate: Int) =
        TaskTable().apply {
            id = this@toTable.id
            categoryId = this@toTable.categoryId ?: categoryId
            title = this@toTable.name ?: title
            description = this@toTable.description ?: description
            isNew = this@toTable.isNew.toBoolean()
            answersLimitType = this@toTable.answersLimitType ?: answersLimitType
            isAnswersLimitReached = this@toTable.isAnswersLimitReached?.toBoolean() ?: isAnswersLimitReached
            answersCount = this@toTable.answersCount ?: answersCount
            answersLimit = this@toTable.answersLimit ?: answersLimit
            isCheckRequired = this@toTable.isCheckRequired?.toBoolean() ?: isCheckRequired
            submitForReviewText = this@toTable.submitForReviewText ?: submitForReviewText
            successfulCompletionText = this@toTable.successfulCompletionText ?: successfulCompletionText
            image = this@toTable.image?.let { ImageModel(it) }
            isFavorite = this@toTable.isFavorite.toBoolean()
            isGeolocationWhenStarting = this@toTable.isGeolocationWhenStarting?.toBoolean() ?: isGeolocationWhenStarting
            isGeolocationWhenSending = this@toTable.isGeolocationWhenSending?.toBoolean() ?: isGeolocationWhenSending
            isRequiredSendingGeolocation = this@toTable.isRequiredSendingGeolocation?.toBoolean() ?: isRequiredSendingGeolocation
            maxPoints = this@toTable.maxPoints ?: maxPoints
            isRating = this@toTable.isRating.toBoolean()
            this.savingDate = savingDate
        }

    /**
     * comment is non-null only when the review has text. A deleted reviewer still yields a
     * comment, attributed to a TypeDeleted placeholder user with id 0.
     */
    private fun AnswerDetailsDto.toModel(task: TaskModel) =
        TaskAnswerModel(
            task = task,
            fields = fields.map { it.toModel() },
            comment = if (comment != null) {
                // The review comment has no id of its own, so it always gets id 0.
                TaskAnswerModel.Comment(
                    id = 0,
                    date = reviewDate.toInt(),
                    text = comment!!,
                    user = reviewer.let {
                        if (it != null) {
                            // An unrecognised reviewer type maps to TypeAdmin here, while field
                            // comments below map unknown types to TypeDeleted.
                            TaskAnswerModel.Comment.User(
                                id = it.id,
                                name = it.name ?: "",
                                type = when (it.type) {
                                    "integration" -> TaskAnswerModel.Comment.User.Type.TypeIntegration
                                    "manager" -> TaskAnswerModel.Comment.User.Type.TypeManager
                                    else -> TaskAnswerModel.Comment.User.Type.TypeAdmin
                                },
                                avatar = it.avatar?.let { a -> ImageModel(FileModel(a.url ?: "", a.size)) },
                            )
                        } else {
                            TaskAnswerModel.Comment.User(
                                id = 0,
                                name = "",
                                type = TaskAnswerModel.Comment.User.Type.TypeDeleted,
                                avatar = null
                            )
                        }
                    },
                )
            } else null,
            points = task.points?.let { TaskAnswerModel.Points(actual = answerPoints ?: 0, max = it.max) },
            status = TaskAnswerModel.Status(
                status = when (status) {
                    "refinement" -> StatusMaterial.IN_PROGRESS
                    "failed" -> StatusMaterial.FAILURE
                    "completed" -> StatusMaterial.SUCCESS
                    "checking" -> StatusMaterial.ON_CHECKING
                    else -> StatusMaterial.ASSIGNED
                }
            )
        )

    /**
     * An unknown field type still yields a Field with its comments, but with a null input.
     */
    private fun AnswerDetailsFieldDto.toModel(): TaskAnswerModel.Field {
        val input = when (type) {
            "file", "image" ->
                TaskAnswerModel.Field.Input.File(
                    id = id,
                    fileUrl = value ?: "",
                    token = pathToken ?: "",
                    size = fileSize ?: 0L,
                    location = geolocation?.let {
                        // Missing coordinates or time become 0 rather than dropping the location.
                        TaskAnswerModel.Field.Input.File.Geolocation(
                            lat = it.lat ?: 0.0,
                            lng = it.lng ?: 0.0,
                            time = it.time?.toInt() ?: 0
                        )
                    }
                )
            "number", "email", "phone", "text", "datetime" ->
                TaskAnswerModel.Field.Input.Text(
                    id = id,
                    value = value ?: ""
                )
            "multiple_choice" -> {
                val opts = options?.associateBy { it.id } ?: emptyMap()
                TaskAnswerModel.Field.Input.Chooser(
                    id = id,
                    values = optionIds?.map { TaskAnswerModel.Field.Input.Chooser.Option(it.toInt()) } ?: listOf(),
                    comment = comment
                )
            }
            else -> null
        }
        // Reviewer comments per field default to an empty list when the server sends none.
        return TaskAnswerModel.Field(
            id = id,
            input = input,
            comments = reviewerComments?.map {
                TaskAnswerModel.Comment(
                    id = it.id,
                    text = it.text,
                    date = it.sendTime.toInt(),
                    user = TaskAnswerModel.Comment.User(
                        id = it.user.id,
                        type = when (it.user.type) {
                            "admin" -> TaskAnswerModel.Comment.User.Type.TypeAdmin
                            "manager" -> TaskAnswerModel.Comment.User.Type.TypeManager
                            "integration" -> TaskAnswerModel.Comment.User.Type.TypeIntegration
                            else -> TaskAnswerModel.Comment.User.Type.TypeDeleted
                        },
                        name = it.user.name ?: "",
                        avatar = it.user.avatar?.let { a -> ImageModel(FileModel(a.url ?: "", a.size)) },
                    )
                )
            } ?: listOf()
        )
    }

    /**
     * Files are sent by upload token, not by URL, and their time is widened to Long. The when has
     * no else, so a new Input subtype will not compile until a branch is added here.
     */
    private fun TaskAnswerModel.Field.Input.toPostDto() =
        when (this) {
            is TaskAnswerModel.Field.Input.Text ->
                AnswerPostDto(
                    id,
                    value,
                )
            is TaskAnswerModel.Field.Input.File ->
                AnswerPostDto(
                    id,
                    token,
                    size,
                    geolocationTime = location?.time?.toLong(),
                    location = location?.let { LocationPostDto(lat = it.lat, lng = it.lng) },
                )
            is TaskAnswerModel.Field.Input.Chooser ->
                AnswerPostDto(
                    id = id,
                    fieldOptionsIds = values.map { it.id },
                    comment = comment
                )
        }

    /**
     * The send time is widened to Long. Each of the two locations is omitted independently when
     * absent.
     */
    private fun TaskAnswerModel.Geolocation.toPostDto() =
        GeoLocationPostDto(
            sendTime = time.toLong(),
            startLocation = startLocation?.let { LocationPostDto(lat = it.lat, lng = it.lng) },
            sendLocation = sendLocation?.let { LocationPostDto(lat = it.lat, lng = it.lng) },
        )

    /**
     * Never returns false: an invalid value surfaces only as CodeException, and a response without
     * error means valid.
     */
    @Throws(CodeException::class)
    suspend fun isFieldValid(taskId: Int, fieldId: Int, value: String): Boolean =
        api.validateField(taskId, fieldId, value)
            .let { validity -> validity.error?.let { throw CodeException(it.code, it.message) } }
            .let { true }

    /**
     * The server timestamp is in milliseconds and is cut to seconds, for example 1_700_000_000_500
     * becomes 1_700_000_000. A missing success body yields 0.
     */
    suspend fun getTime(): Int = api.getTimeInMillis().success?.let { (it.timestamp / 1000).toInt() } ?: 0

    /**
     * The points value is always 0 here; only the maximum comes from the row. Geolocation is null
     * unless sending it is required.
     */
    private fun TaskTable.toModel(fields: List<FieldModel>): TaskModel {
        val points = if (isRating) TaskModel.Points(
            value = 0,
            max = maxPoints
        ) else null

        val geolocation =
            if (isRequiredSendingGeolocation) TaskModel.Geolocation(onStart = isGeolocationWhenStarting, onEnd = isGeolocationWhenSending)
            else null

        val completion = when {
            // The branches are checked in order. With the limit reached and type "week" the result
            // is Limit(Week), and any type other than "day" or "week" becomes Month. With the
            // limit reached but type "none", the next branches run with the availability flag
            // false.
            isAnswersLimitReached && answersLimitType != "none" ->
                TaskModel.Completion.Limit(
                    type = when (answersLimitType) {
                        "day" -> TaskModel.Completion.Limit.Type.Day
                        "week" -> TaskModel.Completion.Limit.Type.Week
                        else -> TaskModel.Completion.Limit.Type.Month
                    }
                )
            // The boolean passed to Check and Success is true only while the answer limit has not
            // been reached.
            isCheckRequired ->
                TaskModel.Completion.Check(
                    submitForReviewText,
                    !isAnswersLimitReached
                )
            else ->
                TaskModel.Completion.Success(
                    successfulCompletionText,
                    !isAnswersLimitReached
                )
        }

        // An empty image becomes null. The Offline marker appears only for a saving date above 0,
        // so rows stamped with 0 count as not saved.
        return TaskModel(
            id,
            categoryId,
            title,
            description,
            image?.takeIf { !it.isEmpty },
            points,
            geolocation,
            isAnswersLimitReached,
            completion,
            isNew,
            isFavorite,
            fields,
            savingDate.takeIf { it > 0 }?.let { TaskModel.Offline(saveAt = it) }
        )
    }

    /**
     * Returns null for any type not listed here, which callers drop with mapNotNull. The field id
     * is reused as keyboardId for every type.
     */
    private fun TaskFieldTable.toModel(): FieldModel? =
        when (type) {
            "number" -> FieldModel.Type.Text(
                keyboardId = id,
                format = FieldModel.Type.Text.Format.Number,
                isSearchedInput = isScanAvailable
            )
            "file" -> FieldModel.Type.File(
                keyboardId = id,
                format = FieldModel.Type.File.Format.All,
                isCompileGeolocation = isCompileGeolocation,
                isCameraOnly = isCameraOnly
            )
            "text" -> FieldModel.Type.Text(
                keyboardId = id,
                format = FieldModel.Type.Text.Format.Text,
                isSearchedInput = isScanAvailable
            )
            "email" -> FieldModel.Type.Text(
                keyboardId = id,
                format = FieldModel.Type.Text.Format.Email,
                isSearchedInput = isScanAvailable
            )
            "image" -> FieldModel.Type.File(
                keyboardId = id,
                format = FieldModel.Type.File.Format.Image,
                isCompileGeolocation = isCompileGeolocation,
                isCameraOnly = isCameraOnly
            )
            "phone" -> FieldModel.Type.Text(
                keyboardId = id,
                format = FieldModel.Type.Text.Format.Phone,
                isSearchedInput = isScanAvailable
            )
            "multiple_choice" ->
                FieldModel.Type.Chooser(
                    keyboardId = id,
                    options = options?.map { FieldModel.Type.Chooser.Option(id = it.id, text = it.answer) }
                        ?: listOf(),
                    isMultipleChoiceAllowed = isMultipleChoiceAllowed,
                    displayAsDropdown = displayAsDropdown,
                    isCommentAllowed = isCommentAllowed,
                )
            "datetime" -> FieldModel.Type.Text(
                keyboardId = id,
                format = FieldModel.Type.Text.Format.Date,
                isSearchedInput = isScanAvailable

            )
            else -> null
        }?.let {
            // The shared metadata wraps whichever type-specific model the when produced.
            FieldModel(
                id = id,
                type = it,
                order = order,
                name = question,
                hint = hint,
                isRequired = isRequired
            )
        }

    /**
     * Empties both local tables, so later network failures in getPageFlow and getTask find no
     * cached rows.
     */
    fun clearLocalTasks() {
        dbTasks.deleteAll()
        dbTasksFields.deleteAll()
    }

}
