package com.elberex.message_chat.screens.news_feed.adapter

import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.NewsUser
import com.elberex.message_chat.screens.news_feed.data.UploadedFile

/**
 * A row of the news feed: the item as the server sent it, whether its text is shown whole
 * ([isExpanded]) and whether the caller wrote it ([isMine]). The likes and new comments change on
 * the row; [updateFields] takes the image, document and poll totals from [body] again.
 */
class NewsDisplayItem(
    val id: Int,
    val user: NewsUser,
    var body: NewsBody,
    var isExpanded: Boolean,
    val isNew: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val editedAt: Long?,
    val views: Int,
    var likes: Int,
    var isLiked: Boolean,
    val comments: Int,
    var newComments: Int,
    val isMine: Boolean = false
) {
    /** The first image of the body. */
    var image: UploadedFile? = null
        private set

    /** The first document of the body. */
    var file: UploadedFile? = null
        private set

    /** All votes of the poll. */
    var surveyVotes: Int = 0
        private set

    /** The caller has voted in the poll. */
    var isSurveyVoted: Boolean = false
        private set

    init {
        updateFields()
    }

    fun updateFields() {
        image = body.images?.firstOrNull()
        file = body.files?.firstOrNull()
        val answers = body.survey?.items.orEmpty()
        surveyVotes = answers.sumOf { it.votes }
        isSurveyVoted = answers.any { it.isVoted }
    }
}
