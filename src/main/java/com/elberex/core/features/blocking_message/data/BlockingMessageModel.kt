package com.elberex.core.features.blocking_message.data

/**
 * A blocking message as the screen shows it; [sendTime] in seconds.
 */
class BlockingMessageModel(
    val id: Int,
    val text: String,
    val sendTime: Int,
    val image: String?,
    val unblockText: String?,
    val isNew: Boolean,
)
