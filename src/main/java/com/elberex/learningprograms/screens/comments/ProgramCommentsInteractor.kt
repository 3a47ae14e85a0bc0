/*
 * Feeds the shared comments screen from this module's comments API. Reading maps each server
 * comment to a component row with its id, author, text, an optional date and the default user
 * icon. Sending posts the message for the item.
 */
package com.elberex.learningprograms.screens.comments

import com.elberex.categories.data.successOrThrow
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.providers.UserIconProvider
import com.elberex.core.screens.comments.CommentsInteractor
import com.elberex.core.services.PaginationOffsetDto
import com.elberex.core.services.time.TimeHandler
import com.elberex.learningprograms.data.api.LearningCommentsApi
import com.elberex.learningprograms.data.api.response.CommentsDto
import javax.inject.Inject

/**
 * The comments of a program or track. The server sends them all at once, oldest first, so the
 * first [getComments] gives them all, newest first, and the count is theirs.
 */
class ProgramCommentsInteractor @Inject constructor(
    private val api: LearningCommentsApi,
    private val timeHandler: TimeHandler,
    private val iconProvider: UserIconProvider
) : CommentsInteractor() {

    override suspend fun getComments(
        contentType: String,
        id: Int,
        offset: Int?,
        commentId: Int?
    ): Pair<List<ComponentData>, PaginationOffsetDto> {
        // reversed turns the server's oldest-first order into newest first; a reply without
        // comments gives an empty list.
        val comments = api.getComments(contentType, id).successOrThrow().comments.orEmpty().reversed()
        val rows = comments.map { comment ->
            ComponentData {
                +IdComponent(comment.id)
                +TitleComponent(comment.authorName.orEmpty())
                +DescriptionComponent(comment.text.orEmpty())
                // The date row is added only when createdAt is present, and it joins the formatted
                // date and time with a space.
                comment.createdAt?.let { +StringDateComponent("${timeHandler.getFormattedDate(it)} ${timeHandler.getFormattedTime(it)}") }
                +ImageErrorComponent(iconProvider.getIcon())
            }
        }
        // All pagination values come from the one list, so 12 comments give
        // PaginationOffsetDto(12, 0, 12).
        return rows to PaginationOffsetDto(rows.size, 0, rows.size)
    }

    /**
     * The message goes out as a NewCommentDto of the item, and the server's reply is returned
     * unchanged.
     */
    override suspend fun sendComment(contentType: String, id: Int, parentId: Int?, message: String): BaseElberexBean<*, Any> =
        api.sendComment(CommentsDto.NewCommentDto(contentType, id, message))

    /** The server keeps no read marks of these comments. */
    override suspend fun sendIsNew(contentType: String, id: Int, newIdsToSend: List<Int>) = Unit
}
