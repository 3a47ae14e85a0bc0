/*
 * Holds one admin-channel message for display, with its likes, comments, article and sender as
 * nested value types. Their counts are private constructor properties read through getters. As
 * data class properties they still take part in equals and copy, which MessageDiffCallback relies
 * on to spot a change in likes only.
 */
package com.elberex.message_chat.data.model

import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.view.adapters.tags.data.TagModel

/**
 * A message of the admin channel as the paged list and the article show it: [sendTime] in seconds;
 * [comments] is null when the message can't be commented, [article] null when it has none.
 */
data class MessageModel(
    val id: Int,
    val text: String,
    val sendTime: Int,
    val image: ImageModel?,
    val isNew: Boolean,
    val likes: Likes,
    val comments: Comments?,
    val article: Article?,
    val user: User,
    val tags: List<TagModel>
) {
    /** The send time in seconds, as the date formatters take it. */
    val sendDate: Int get() = sendTime

    /** The caller's like and all likes of the message. */
    data class Likes(val isLiked: Boolean, private val count: Int) {
        val likeCount: Int get() = count
    }

    /** [isCommented]: the caller has commented; [newCommentCount] of [commentCount] are new to the caller. */
    data class Comments(private val isEnabled: Boolean, private val count: Int, private val newCount: Int) {
        val isCommented: Boolean get() = isEnabled
        val commentCount: Int get() = count
        val newCommentCount: Int get() = newCount
    }

    /** The HTML of the message's article. */
    data class Article(val text: String)

    /** The sender: an administrator's [name] (empty when not given) and picture. */
    data class User(val name: String, private val avatar: ImageModel?) {
        val image: ImageModel? get() = avatar
    }
}
