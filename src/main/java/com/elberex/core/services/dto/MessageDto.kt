package com.elberex.core.services.dto

import com.elberex.commonresources.data.api.ApiFile

/**
 * A message of the company's admin channel as the server sends it. [sendDate] is in seconds;
 * [isNew] and [isBlocked] are 1 or 0. A blocking message ([isBlocked] 1) keeps the app on it until
 * the user unblocks it with the [unblockText] button. [like] is the caller's like (1 or 0) of the
 * message, [countLikes] all its likes; [adminName] and [adminAvatar] tell who sent it. [tags] are
 * the ids of its tags; [article] is the HTML of its article, null when it has none; comments are
 * counted when [allowCommenting] is 1 ([isCommented] 1: the caller has commented).
 */
class MessageDto(
    val id: Int,
    val text: String?,
    val sendDate: Long,
    val image: String?,
    val unblockText: String?,
    val isNew: Int,
    val isBlocked: Int,
    val like: Int = 0,
    val countLikes: Int = 0,
    val adminName: String? = null,
    val adminAvatar: ApiFile? = null,
    val tags: List<Int>? = null,
    val article: String? = null,
    val allowCommenting: Int = 0,
    val isCommented: Int = 0,
    val countComments: Int = 0,
    val countNewComments: Int = 0,
)
