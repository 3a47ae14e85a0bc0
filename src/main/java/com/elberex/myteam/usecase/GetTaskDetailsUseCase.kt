/*
 * Builds the detail view of one submitted task attempt. It fetches the answer list for a material,
 * user and manager, picks the entry whose id equals the attempt id, and turns it into an author, a
 * status block and a list of answer items. The current user's id from the repository is passed
 * into reviewer-comment mapping, so each comment can be flagged as written by that user. Fields
 * are mapped by their type string into input, file or multiple-choice items. Any other type yields
 * null and is dropped before the result is built.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.toBoolean
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.answers.QuestionDto
import com.elberex.myteam.services.dtos.answers.ReviewerCommentDto
import com.elberex.myteam.services.dtos.answers.TaskFieldDto
import com.elberex.user_api.data.UserRepository

class GetTaskDetailsUseCase(
    private val userRepository: UserRepository,
    private val api: MyTeamApiService
) : UseCase<GetTaskDetailsUseCase.Argument, GetTaskDetailsUseCase.Result>() {

    override suspend fun execute(args: Argument): Result {
        // This is the logged-in user's id, used only to flag the user's own reviewer comments; it
        // is distinct from args.userId sent in the request.
        val userId = userRepository.getUser().id
        val tasks: List<QuestionDto> = api
            .getAnswers(
                materialType = args.contentType,
                materialId = args.materialId,
                userId = args.userId,
                managerId = args.managerId,
                sessionId = args.attemptId
            )
            .success

        // The same attemptId is sent as sessionId and matched against each answer's id. If no
        // entry matches, a bare Throwable is thrown instead of returning a partial result.
        val task = tasks.find {
            it.id == args.attemptId
        } ?: throw Throwable()

        // Nullable so the when below can add null for unknown field types; filterNotNull at the
        // end removes them.
        val checkItems: MutableList<ItemModel.ItemModelWithComment?> = mutableListOf()

        // The author exists only when the answer carries a user. The name joins first and last
        // name with one space.
        val author: ItemModel.User? = task.user?.let {
            ItemModel.User(
                id = it.id,
                partitionType = "user",
                name = "${it.firstName} ${it.lastName}",
                avatar = Image(it.avatar)
            )
        }

        // The status block is built only when the answer has a status. A missing createdAt becomes
        // 0 and missing texts become empty strings.
        val status = task.status?.let { statusNotNull ->
            ItemModel.Status(
                id = task.task?.name.orEmpty(),
                partitionType = "status",
                status = convertDtoStatusToModel(statusNotNull),
                message = task.comment.orEmpty(),
                statusUpdatedAt = task.createdAt ?: 0,
                aboutTask = ItemModel.Status.AboutTask(
                    aboutTask = task.task?.description.orEmpty(),
                    taskImage = Image(task.task?.image?.origin?.url.orEmpty())
                ),
                isTaskDetailExpanded = true,
                isCurrenRefinement = task.isCheckRequiredByManager == true,
                isNew = task.isNew.toBoolean(),
                reviewers = task.reviewer?.takeIf { (it.id != null) }?.let {
                    // The reviewer is kept only when it has a non-null id; otherwise reviewers
                    // stays null.
                    ItemModel.Status.Reviewer(
                        name = it.name.orEmpty(),
                        avatar = Image(it.avatar),
                        type = convertDtoReviewerTypeToModel(it.type.orEmpty()),
                        isDeleted = it.isDeleted.toBoolean()
                    )
                }
            )
        }

        // Items keep the field order from the API, and a null field list gives an empty item list.
        // Every item is enabled only when the manager must check the task and its raw status is
        // "checking".
        task.fields?.let { fields ->
            fields.forEach { item ->
                checkItems.add(
                    when (item.type) {
                        "number",
                        "text",
                        "email",
                        "datetime",
                        "phone",
                        "field_value" -> ItemModel.ItemModelWithComment.Input(
                            id = item.id,
                            partType = convertDtoTypeToModelType(item.type),
                            title = item.name,
                            inputType = convertDtoTypeToModelInputType(item.type),
                            comment = item.comment.orEmpty(),
                            reviewerComment = mapReviewerComments(item.id, userId, item.reviewerComments),
                            answer = item.value.orEmpty(),
                            enabled = task.isCheckRequiredByManager == true && task.status == "checking"
                        )
                        "file",
                        "image" -> ItemModel.ItemModelWithComment.File(
                            id = item.id,
                            partType = convertDtoTypeToModelType(item.type),
                            title = item.name,
                            comment = item.comment.orEmpty(),
                            reviewerComments = mapReviewerComments(item.id, userId, item.reviewerComments),
                            file = ApiFile(
                                url = item.value,
                                size = item.fileSize ?: 0L
                            ),
                            enabled = task.isCheckRequiredByManager == true && task.status == "checking"
                        )
                        "multiple_choice" -> ItemModel.ItemModelWithComment.MultipleChoice(
                            id = item.id,
                            partType = convertDtoTypeToModelType(item.type),
                            title = item.name,
                            comment = item.comment.orEmpty(),
                            reviewerComments = mapReviewerComments(item.id, userId, item.reviewerComments),
                            answers = mapAnswersVariants(item.optionIds, item.options),
                            isMultipleAnswersChosen = item.isMultipleChoiceAllowed.toBoolean(),
                            enabled = task.isCheckRequiredByManager == true && task.status == "checking"
                        )
                        else -> null
                    }
                )
            }
        }

        return Result(
            user = author,
            status = status,
            items = checkItems.filterNotNull()
        )
    }

    /**
     * Any type other than the three listed, including a missing type turned into empty text,
     * becomes DELETED_ADMIN.
     */
    private fun convertDtoReviewerTypeToModel(type: String): ItemModel.Status.Reviewer.Type = when (type) {
        "manager" -> ItemModel.Status.Reviewer.Type.MANAGER
        "admin" -> ItemModel.Status.Reviewer.Type.ADMIN
        "integration" -> ItemModel.Status.Reviewer.Type.INTEGRATION
        else -> ItemModel.Status.Reviewer.Type.DELETED_ADMIN
    }

    /**
     * Only "refinement" is renamed, to "rejected". Every other value, known or not, passes through
     * unchanged.
     */
    private fun convertDtoStatusToModel(status: String): String = when (status) {
        "completed" -> "completed"
        "failed" -> "failed"
        "checking" -> "checking"
        "not_started" -> "not_started"
        "refinement" -> "rejected"
        else -> status
    }

    /**
     * Six text-like types collapse into "input", and unknown types give an empty string.
     */
    private fun convertDtoTypeToModelType(type: String) =
        when (type) {
            "text",
            "email",
            "datetime",
            "phone",
            "field_value",
            "number" -> "input"
            "file" -> "file"
            "image" -> "image"
            "multiple_choice" -> "multiple_choice"
            else -> ""
        }

    /**
     * "field_value" has no branch here, so such fields get an empty input type while their part
     * type is still "input". For example, "datetime" gives "date".
     */
    private fun convertDtoTypeToModelInputType(type: String) =
        when (type) {
            "text" -> "text"
            "email" -> "email"
            "datetime" -> "date"
            "phone" -> "phone"
            "number" -> "number"
            else -> ""
        }

    /**
     * A null comment list gives an empty list. answerId is copied from the owning field into every
     * comment.
     */
    private fun mapReviewerComments(
        answerId: Int,
        userId: Int,
        data: List<ReviewerCommentDto>?
    ): List<ItemModel.ItemModelWithComment.ReviewerCommentModel> = data?.map {
        ItemModel.ItemModelWithComment.ReviewerCommentModel(
            id = it.id,
            answerId = answerId,
            avatar = Image(it.user.avatar),
            reviewer = it.user.name.orEmpty(),
            type = convertDtoReviewerTypeToModel(it.user.type.orEmpty()),
            comment = it.text,
            updatedAt = it.sendTime,
            isSameUserId = it.user.id == userId
        )
    } ?: listOf()

    /**
     * Example: options with ids 1, 2 and 3 and optionIds [3] give 3 first, then 1 and 2 in their
     * original order, because sortedByDescending is stable. A null optionIds marks nothing
     * selected, and null options give an empty list.
     */
    private fun mapAnswersVariants(optionsIds: List<Int>?, options: List<TaskFieldDto.OptionDto>?) =
        options?.map {
            ItemModel.ItemModelWithComment.MultipleChoice.AnswerModel(
                id = it.id,
                answer = it.answer,
                isSelected = optionsIds?.contains(it.id) == true
            )
        }
            // selected answers first
            ?.sortedByDescending { it.isSelected } ?: listOf()

    /**
     * attemptId serves both as the session id in the request and as the id picked from the
     * response.
     */
    class Argument(
        val contentType: String,
        val materialId: Int,
        val attemptId: Int,
        val userId: Int,
        val managerId: Int
    )

    class Result(
        val user: ItemModel.User?,
        val status: ItemModel.Status?,
        val items: List<ItemModel>
    )
}
