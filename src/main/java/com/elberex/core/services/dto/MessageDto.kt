package com.elberex.core.services.dto

import com.elberex.commonresources.data.api.ApiFile

/**
 * A message of the company's admin channel as the server sends it. [sendDate] is in seconds;
 * [isNew] and [isBlocked] are 1 or 0. A blocking message ([isBlocked] 1) keeps the app on it until
 * the user unblocks it with the [unblockText] button. [like] is the caller's like (1 or 0) of the
 * message, [countLikes] all its likes; [adminName] and [adminAvatar] tell who sent it.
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
)
