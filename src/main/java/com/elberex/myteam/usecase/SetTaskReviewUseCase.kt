/*
 * Turns the per-answer comments into a JSON list and posts it with the attempt's status and
 * general comment. The server's reply bean is returned as it is, errors included, so the caller
 * must check it.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.myteam.data.models.TaskAnswerReviewModel
import com.elberex.myteam.services.MyTeamApiService
import com.google.gson.Gson

/**
 * Sends the manager's review of an attempt: the [Argument.status] chosen in the dialog, the
 * general comment and the comments typed to answers (the empty ones are left out).
 */
class SetTaskReviewUseCase(private val api: MyTeamApiService) :
    UseCase<SetTaskReviewUseCase.Argument, BaseElberexBean<Boolean, Any>>() {

    /**
     * contentType and attemptId pick the attempt. status and comment are sent unchanged.
     */
    class Argument(
        val contentType: String,
        val attemptId: Int,
        val status: String,
        val comment: String,
        val fields: List<TaskAnswerReviewModel>
    )

    override suspend fun execute(args: Argument): BaseElberexBean<Boolean, Any> {
        /**
         * Inputs made only of whitespace are dropped, as well as empty ones.
         */
        val comments = args.fields
            .filter { it.reviewerCommentInput.isNotBlank() }
            .map { mapOf("id" to it.id, "type" to it.type, "comment" to it.reviewerCommentInput) }
        /**
         * Each comment is sent as an object such as {"id":4,"type":"text","comment":"Redo"}, in
         * the order of the fields.
         */
        return api.setReview(args.attemptId, args.contentType, args.status, args.comment, Gson().toJson(comments))
    }
}
