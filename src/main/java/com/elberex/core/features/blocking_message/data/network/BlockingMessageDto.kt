package com.elberex.core.features.blocking_message.data.network

import com.elberex.core.services.dto.MessageDto

/**
 * The answer to an unblock: the message as it is now.
 */
class BlockingMessageDto(
    val message: MessageDto?
)
