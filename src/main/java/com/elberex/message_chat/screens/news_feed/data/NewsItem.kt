package com.elberex.message_chat.screens.news_feed.data

/**
 * A news item as the server sends it: its [owner] (writer) and [body]; times in seconds
 * ([editedAt] null when it was never edited); [views], [likes] and [comments] counted over all
 * readers, [isLiked], [isNew] and [newComments] for the caller.
 */
class NewsItem(
    val id: Int,
    val owner: NewsUser,
    val body: NewsBody,
    val isNew: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val editedAt: Long?,
    val views: Int,
    val likes: Int,
    val isLiked: Boolean,
    val comments: Int,
    val newComments: Int
)
