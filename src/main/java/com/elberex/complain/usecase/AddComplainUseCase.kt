/*
 * Sends one complaint about a piece of content. The arguments are written into a JSON body, the
 * body is posted through ComplainApi, and any error the server returns is raised as an exception.
 */
package com.elberex.complain.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.complain.data.ComplainApi
import com.elberex.core.services.CodeException
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.utils.json
import javax.inject.Inject

/** Sends a complaint about content: the reason [Arguments.type] and, for "other", the user's [Arguments.comment]. */
class AddComplainUseCase @Inject constructor(factory: NetworkApiFactory) : UseCase<AddComplainUseCase.Arguments, Unit>() {
    /**
     * The Retrofit API is built once for each use case instance and reused by every execute call.
     */
    private val api = factory.getRetrofit().build().create(ComplainApi::class.java)

    override suspend fun execute(args: Arguments) {
        val response = api.addComplain(json {
            "entity_type" to args.entityType
            "entity_id" to args.entityId
            "comment_type" to args.commentType
            "comment_id" to args.commentId
            "type" to args.type
            "comment" to args.comment
        })
        // The result is Unit on success; when the response carries an error, its code and message
        // become a CodeException.
        response.error?.let { throw CodeException(it.code, it.message) }
    }

    class Arguments(
        val entityType: String,
        val entityId: Int,
        val commentType: String?,
        val commentId: Int?,
        val type: String,
        val comment: String
    )
}
