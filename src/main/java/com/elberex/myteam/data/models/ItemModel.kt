/*
 * Models the rows of a task attempt's review as a sealed hierarchy, so a list can switch
 * exhaustively over member, status and answer rows. Status and ReviewerCommentModel rename their
 * constructor parameters to the property names the screen reads. Answer rows share their comment
 * list and an editable reviewerCommentInput through ItemModelWithComment. Those fields are vars,
 * so a screen can update comments and the typed input without rebuilding the row.
 */
package com.elberex.myteam.data.models

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image

/** A row of a task attempt's review: the member, the attempt's status, or an answer. */
sealed class ItemModel {

    /** The member who answered. */
    class User(val id: Int, val partitionType: String, val name: String, val avatar: Image) : ItemModel()

    /**
     * The attempt's [status] ("checking", "rejected", "completed", "failed"), the reviewer's
     * comment and the task ([taskTitle], [aboutTask]); [date] in milliseconds.
     */
    class Status(
        id: String,
        val partitionType: String,
        val status: String,
        message: String,
        statusUpdatedAt: Long,
        val aboutTask: AboutTask,
        val isTaskDetailExpanded: Boolean,
        isCurrenRefinement: Boolean,
        reviewers: Reviewer?,
        val isNew: Boolean = false
    ) : ItemModel() {
        /**
         * taskTitle is taken from the id parameter, so the first constructor argument must be the
         * task's title, not an identifier.
         */
        val taskTitle: String = id
        val comment: String = message
        val date: Long = statusUpdatedAt
        val isCheckRequiredByManager: Boolean = isCurrenRefinement
        /**
         * Null when the status has no reviewer attached.
         */
        val reviewer: Reviewer? = reviewers

        class AboutTask(aboutTask: String, taskImage: Image) {
            val description: String = aboutTask
            val image: Image = taskImage
        }

        /**
         * isDeleted is stored apart from the DELETED_ADMIN type, so a reviewer of any type may
         * have it set.
         */
        class Reviewer(val name: String, val avatar: Image, val type: Type, val isDeleted: Boolean) {
            enum class Type { MANAGER, ADMIN, INTEGRATION, DELETED_ADMIN }
        }
    }

    /**
     * An answer, with the reviewers' comments to it and the comment the manager is typing
     * ([reviewerCommentInput]), which may be typed only while the manager reviews ([isAllowCommenting]).
     */
    sealed class ItemModelWithComment(
        val id: Int,
        val type: String,
        val name: String,
        val comment: String,
        var reviewerComments: List<ReviewerCommentModel>,
        val isAllowCommenting: Boolean
    ) : ItemModel() {
        /**
         * Starts empty for every row; as a var it holds the manager's unsent text, which is lost
         * if the row object is recreated.
         */
        var reviewerCommentInput: String = ""

        /** A text-like answer; [inputType] "text", "email", "date", "phone", "number" or "". */
        class Input(
            id: Int, partType: String, title: String, val inputType: String, comment: String,
            reviewerComment: List<ReviewerCommentModel>, val answer: String, enabled: Boolean
        ) : ItemModelWithComment(id, partType, title, comment, reviewerComment, enabled)

        /** A file or an image ([type] "file" or "image"). */
        class File(
            id: Int, partType: String, title: String, comment: String,
            reviewerComments: List<ReviewerCommentModel>, val file: ApiFile, enabled: Boolean
        ) : ItemModelWithComment(id, partType, title, comment, reviewerComments, enabled)

        /** A choice among [answers], the chosen ones first. */
        class MultipleChoice(
            id: Int, partType: String, title: String, comment: String,
            reviewerComments: List<ReviewerCommentModel>, val answers: List<AnswerModel>,
            val isMultipleAnswersChosen: Boolean, enabled: Boolean
        ) : ItemModelWithComment(id, partType, title, comment, reviewerComments, enabled) {
            /**
             * isSelected marks an answer the member chose; the chosen-first order comes from
             * whoever builds the list.
             */
            class AnswerModel(val id: Int, val answer: String, val isSelected: Boolean)
        }

        /** A reviewer's comment to answer [answerId]; [sendTime] in seconds; the manager's own ([canRemove]) may be removed. */
        class ReviewerCommentModel(
            val id: Int,
            val answerId: Int,
            val avatar: Image,
            reviewer: String,
            type: Status.Reviewer.Type,
            comment: String,
            updatedAt: Int,
            isSameUserId: Boolean
        ) {
            /**
             * Constructor parameters are renamed: reviewer to userName, type to userType, comment
             * to text, updatedAt to sendTime, and isSameUserId to canRemove.
             */
            val userName: String = reviewer
            val userType: Status.Reviewer.Type = type
            val text: String = comment
            val sendTime: Int = updatedAt
            val canRemove: Boolean = isSameUserId
            /**
             * Null means not yet set, a third state beyond expanded or collapsed.
             */
            var isExpanded: Boolean? = null
        }
    }
}
