/*
 * Binds a member row of the task details list, showing the name and avatar of an ItemModel.User.
 * The holder passes itself to the click callback so the adapter can look up its position when the
 * row is tapped.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import android.widget.TextView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel

/** The member who answered; a click opens their materials. */
internal class UserViewHolder(view: View, clickListener: (UserViewHolder) -> Unit) : EmptyViewHolder(view) {

    private val name: TextView = view.findViewById(R.id.title)
    private val avatar: ElberexImageComponentView = view.findViewById(R.id.image)

    init {
        view.setOnClickListener { clickListener(this) }
    }

    override fun bind(item: ItemModel) {
        // Any other item kind returns early, and the row keeps whatever it showed before.
        val user = item as? ItemModel.User ?: return
        name.text = user.name
        avatar.setPlaceholderRes(R.drawable.ic_avatar_stub)
        avatar.setImage(user.avatar)
    }
}
