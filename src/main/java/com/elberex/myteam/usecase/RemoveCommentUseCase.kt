/*
 * Deletes one comment on a task attempt by passing the attempt id as the session id, plus the
 * comment id, to the API.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.myteam.services.MyTeamApiService

class RemoveCommentUseCase(
    val api: MyTeamApiService
) : UseCase<RemoveCommentUseCase.Arguments, Unit>() {
    override suspend fun execute(args: Arguments): Unit = api.removeTaskComment(
        sessionId = args.attemptId,
        commentId = args.commentId
    )

    class Arguments(
        val attemptId: Int,
        val commentId: Int
    )
}
