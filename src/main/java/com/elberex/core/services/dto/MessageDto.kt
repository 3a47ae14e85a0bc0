package com.elberex.core.services.dto

/**
 * A message of the company's admin channel as the server sends it. [sendDate] is in seconds;
 * [isNew] and [isBlocked] are 1 or 0. A blocking message ([isBlocked] 1) keeps the app on it until
 * the user unblocks it with the [unblockText] button.
 */
class MessageDto(
    val id: Int,
    val text: String?,
    val sendDate: Long,
    val image: String?,
    val unblockText: String?,
    val isNew: Int,
    val isBlocked: Int,
)
