package com.elberex.message_chat.screens.news_feed.data

/** What a news item says: the part its writer edits. */
class NewsBody(
    val text: String?,
    val images: MutableList<UploadedFile>?,
    val survey: Survey?,
    val files: MutableList<UploadedFile>?,
    val settings: NewsItemSettings?
)
