/*
 * Declares the three suspending server calls the comments presenter makes, each run by it on the
 * IO dispatcher: fetching a page, posting a comment and marking comments read. The presenter
 * passes contentType and id from CommentsArguments to every call.
 */
package com.elberex.core.screens.comments

import com.elberex.core.data.ComponentData
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.services.PaginationOffsetDto
import com.elberex.screens.types.base.interactor.Interactor

/**
 * The data of the shared comments screen for one kind of entity ([CommentsArguments.contentType]).
 * Comments come newest first in pages: each [getComments] gives the comments older than the
 * [offset] ones already loaded (null on the first call), newest first, as rows of IdComponent,
 * TitleComponent (writer), DescriptionComponent (text), StringDateComponent, an avatar and
 * IsNewComponent for a comment new to the user.
 */
abstract class CommentsInteractor : Interactor() {

    /**
     * The returned pagination's totalCount is what the presenter compares with its loaded count to
     * stop paging. commentId is passed on every call, not only the first.
     */
    abstract suspend fun getComments(
        contentType: String,
        id: Int,
        offset: Int?,
        commentId: Int?
    ): Pair<List<ComponentData>, PaginationOffsetDto>

    /** Writes [message] (as an answer to [parentId] when given); the server's answer, error part included. */
    abstract suspend fun sendComment(
        contentType: String,
        id: Int,
        parentId: Int?,
        message: String
    ): BaseElberexBean<*, Any>

    /** Tells the server that the comments [newIdsToSend] were read. */
    abstract suspend fun sendIsNew(contentType: String, id: Int, newIdsToSend: List<Int>)
}
