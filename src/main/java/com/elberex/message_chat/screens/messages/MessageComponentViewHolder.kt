/*
 * Binds a message card from a ComponentData set. Each part reads its own component and falls back
 * to empty text, 0 likes or the avatar stub when that component is missing. The like button
 * reports the data currently bound, so a click before any bind is dropped.
 */
package com.elberex.message_chat.screens.messages

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageMultipleComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.setImage
import com.elberex.core.toModel
import com.elberex.message_chat.R

/**
 * A message card: sender, date, text and the like button with the count of likes (selected when
 * the user likes it). The like button reports [MessagesPresenter.LIKE].
 */
internal class MessageComponentViewHolder(
    itemView: View,
    private val listener: OnComponentClickListener
) : ComponentHolder(itemView) {

    private val avatar: ImageView = itemView.findViewById(R.id.user_image)
    private val title: TextView = itemView.findViewById(R.id.user_title)
    private val date: TextView = itemView.findViewById(R.id.user_description)
    private val description: TextView = itemView.findViewById(R.id.description)
    private val like: TextView = itemView.findViewById(R.id.likes)

    init {
        // Set once here, the listener reads actualData at click time, so it serves every later
        // bind.
        like.setOnClickListener { actualData?.let { listener.onComponentClick(it, MessagesPresenter.LIKE) } }
    }

    override fun refreshState(actualData: ComponentData) {
        title.text = actualData.get<TitleComponent>()?.title.orEmpty()
        date.text = actualData.get<StringDateComponent>()?.date.orEmpty()
        description.text = actualData.get<DescriptionComponent>()?.description.orEmpty()
        val likes = actualData.get<LikeComponent>()
        like.text = (likes?.likes ?: 0).toString()
        // Selected only when liked equals 1; any other value, or no LikeComponent, shows it
        // unselected.
        like.isSelected = likes?.liked == 1
        avatar.setImage(actualData.get<ImageMultipleComponent>()?.image?.toModel(), R.drawable.ic_avatar_stub)
    }
}
