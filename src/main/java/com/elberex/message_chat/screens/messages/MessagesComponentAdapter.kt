/*
 * Turns a list of ComponentData items into message rows: every view type inflates
 * item_message_component, and each MessageComponentViewHolder receives the shared click listener.
 */
package com.elberex.message_chat.screens.messages

import android.view.ViewGroup

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.message_chat.R
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

internal class MessagesComponentAdapter(
    val listener: OnComponentClickListener
) : ComponentAdapter() {

    companion object {
        const val OnCardTagClick: String = "on_card_tag_click"
    }

    init {
        // Stable ids let the list track rows by identity across updates; getItemId below supplies
        // them.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val view = inflateView(parent, R.layout.item_message_component)
        return MessageComponentViewHolder(view, listener)
    }

    override fun getItemId(position: Int): Long {
        // Uses the item's IdComponent id when one is present, so id 42 gives 42L; items without an
        // IdComponent fall back to the base adapter's id.
        return ((items[position] as ComponentData).data.get(IdComponent::class.java) as? IdComponent)?.id?.toLong()
            ?: super.getItemId(position)
    }
}
