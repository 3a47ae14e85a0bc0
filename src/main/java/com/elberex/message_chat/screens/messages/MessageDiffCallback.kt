/*
 * Tells the paged list adapter how two messages differ, and sends a small payload when only the
 * likes changed.
 */
package com.elberex.message_chat.screens.messages

import androidx.recyclerview.widget.DiffUtil
import com.elberex.message_chat.data.model.MessageModel

/**
 * Rows are the same message by id; when only the likes changed, the change is an
 * [MessageListAdapter.IsLikedPayload], so just the like button is drawn again.
 */
class MessageDiffCallback : DiffUtil.ItemCallback<MessageModel>() {

    override fun areItemsTheSame(oldItem: MessageModel, newItem: MessageModel): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: MessageModel, newItem: MessageModel): Boolean = oldItem == newItem

    override fun getChangePayload(oldItem: MessageModel, newItem: MessageModel): Any? =
        if (oldItem.copy(likes = newItem.likes) == newItem) {
            MessageListAdapter.IsLikedPayload(newItem.likes.likeCount, newItem.likes.isLiked)
        } else null
}
