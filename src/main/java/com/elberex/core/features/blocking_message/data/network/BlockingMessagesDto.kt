/*
 * Wraps a page of blocking messages, exposing a missing list as an empty page.
 */
package com.elberex.core.features.blocking_message.data.network

import com.elberex.commonresources.ext.PageDto
import com.elberex.core.services.dto.MessageDto

/**
 * A page of blocking messages.
 */
class BlockingMessagesDto(
    val messages: List<MessageDto>?
) : PageDto<MessageDto> {
    override val items: List<MessageDto>
        get() = messages.orEmpty()
}
