package com.elberex.message_chat.screens.news_feed.data

/**
 * An image or a document of a news item: its [url] on the server (a local path while it is picked
 * and not yet uploaded), its [size] in bytes and its file [name].
 */
class UploadedFile(var url: String, var size: Long, var name: String? = null) {
    /** The name to show: the given one, else the last part of the url. */
    val displayName: String get() = name ?: url.substringAfterLast('/')
}
