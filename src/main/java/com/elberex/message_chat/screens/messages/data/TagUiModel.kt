/*
 * Pairs a tag with a flag telling whether it is currently selected.
 */
package com.elberex.message_chat.screens.messages.data

import com.elberex.core.view.adapters.tags.data.TagModel

data class TagUiModel(val tag: TagModel, val selected: Boolean)
