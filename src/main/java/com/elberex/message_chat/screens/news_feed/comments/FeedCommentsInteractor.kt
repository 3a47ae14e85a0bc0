/*
 * Loads and posts news-feed comments through NewsFeedApiService, wrapping each fetched comment in
 * a ComponentData around a CommentFunction. getComments and sendComment share totalCount and
 * totalCountDiff. Each page load updates both counters from the server's meta. Sending a comment
 * zeroes both, so the next load starts over from page zero.
 */
package com.elberex.message_chat.screens.news_feed.comments

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.UserIconProvider
import com.elberex.core.screens.comments.CommentsInteractor
import com.elberex.core.services.CodeException
import com.elberex.core.services.PaginationOffsetDto
import com.elberex.core.services.time.TimeHandler
import com.elberex.message_chat.screens.news_feed.NewsFeedApiService
import com.elberex.message_chat.screens.news_feed.data.Comment
import com.elberex.message_chat.screens.news_feed.data.CommentBody
import com.elberex.message_chat.screens.news_feed.data.CommentsBean
import kotlin.math.ceil

class FeedCommentsInteractor : CommentsInteractor() {

    private var totalCount = 0
    private var totalCountDiff = 0

    private val apiService = BaseApp.getApplication().assembly.getInstance(NewsFeedApiService::class.java)
    val iconProvider = BaseApp.getApplication().assembly.getInstance(UserIconProvider::class.java)
    val timeHandler = BaseApp.getApplication().assembly.getInstance(TimeHandler::class.java)
    val userId = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java).user.id

    override suspend fun getComments(
        contentType: String,
        id: Int,
        offset: Int?,
        commentId: Int?
    ): Pair<List<ComponentData>, PaginationOffsetDto> {
        // Pages are requested from the end, shifted by comments added since the first load
        val lastPage =
            (totalCount - (offset ?: 0) - totalCountDiff) / pageLimit.toDouble()
        // Worked example: with totalCount 45, offset 20 and diff 0, lastPage is 25 / 20 = 1.25, so
        // page 2 is requested. On the very first call totalCount is 0, so page 0 is requested.
        val response = apiService.getCommentsPage(id, ceil(lastPage).toInt(), pageLimit)
        response.error?.let { throw CodeException(it.code) }
        val _prevTotalCount = totalCount
        totalCount = response.success!!.meta.totalCount
        // On the first load the previous count is 0, so the server total stands in for it and the
        // diff stays 0. A later jump from 45 to 47 adds 2.
        totalCountDiff += (totalCount - (_prevTotalCount.takeIf { it > 0 } ?: totalCount))
        // Uses the unrounded lastPage: with 45 comments and lastPage 1.25 the index is 45 - 25 =
        // 20.
        val index =
            totalCount - (lastPage * pageLimit).toInt()
        val functions = response.success?.comments?.reversed()?.map { ComponentData(CommentFunction(it, this))  }.orEmpty()
        return functions to PaginationOffsetDto(response.success?.meta?.perPage?: 0, index, response.success?.meta?.totalCount?: 0)
    }

    override suspend fun sendComment(
        contentType: String,
        id: Int,
        parentId: Int?,
        message: String
    ): BaseElberexBean<Comment, Any> {
        totalCountDiff = 0
        totalCount = 0
        return apiService.sendComment(id, CommentBody(message))
    }

    override suspend fun sendIsNew(
        contentType: String,
        id: Int,
        newIdsToSend: List<Int>
    ) {
    }

    companion object {
        const val pageLimit = 20
    }
}
