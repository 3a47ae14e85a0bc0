package com.elberex.message_chat.screens.messages.data

import com.elberex.core.view.adapters.tags.data.TagModel

/** The filter of the paged messages list: the selected [tags] (none: every message). */
data class MessagesFilterModel(val tags: List<TagModel>)
