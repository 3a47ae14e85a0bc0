package com.elberex.message_chat.screens.messages.comments

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ImageMultipleComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.providers.UserIconProvider
import com.elberex.core.screens.comments.CommentsInteractor
import com.elberex.core.services.CodeException
import com.elberex.core.services.PaginationOffsetDto
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.image.ErrorDesc
import com.elberex.message_chat.screens.news_feed.data.CommentBody
import com.elberex.message_chat.service.admin_channel.MessagesApiService
import javax.inject.Inject
import kotlin.math.ceil

/**
 * The comments of an admin-channel message. The server pages them oldest first, so the page of the
 * comments before the [getComments] offset is counted from the total of the first answer (the
 * newest page holds the remainder, every older one is whole) and turned newest first; the server
 * marks the comments it sends read.
 */
class MessageCommentsInteractor @Inject constructor(
    private val api: MessagesApiService,
    private val timeHandler: TimeHandler,
    private val iconProvider: UserIconProvider
) : CommentsInteractor() {

    private var totalCount = 0

    override suspend fun getComments(
        contentType: String,
        id: Int,
        offset: Int?,
        commentId: Int?
    ): Pair<List<ComponentData>, PaginationOffsetDto> {
        if (offset == null) totalCount = 0
        // the first call asks for page 0, which only tells the total
        val page = ceil((totalCount - (offset ?: 0)) / PAGE_LIMIT.toDouble()).toInt()
        val response = api.getComments(id, page, PAGE_LIMIT)
        response.error?.let { throw CodeException(it.code) }
        totalCount = response.success.meta.totalCount
        val rows = response.success.comments.reversed().map { comment ->
            val timeSec = comment.createdAt
            ComponentData {
                +IdComponent(comment.id)
                +TitleComponent(comment.user.name)
                +DescriptionComponent(comment.text)
                +StringDateComponent("${timeHandler.getFormattedDate(timeSec)} ${timeHandler.getFormattedTime(timeSec)}")
                +ImageErrorComponent(iconProvider.getIcon())
                comment.user.avatar?.let { +ImageMultipleComponent(Image(it), ErrorDesc()) }
                if (comment.isNew) +IsNewComponent
            }
        }
        return rows to PaginationOffsetDto(PAGE_LIMIT, offset ?: 0, totalCount)
    }

    override suspend fun sendComment(contentType: String, id: Int, parentId: Int?, message: String): BaseElberexBean<*, Any> =
        api.sendComment(id, CommentBody(message))

    /** The server marks comments read when it sends them. */
    override suspend fun sendIsNew(contentType: String, id: Int, newIdsToSend: List<Int>) = Unit

    private companion object {
        const val PAGE_LIMIT = 20
    }
}
