package com.elberex.message_chat.screens.messages

import com.elberex.core.data.message.MessageBean
import com.elberex.core.services.dto.MessageDto

/** A message as the server sent it, as it is stored. */
internal fun NetworkToDbMapper(message: MessageDto): MessageBean = MessageBean(message)
