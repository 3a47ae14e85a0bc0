/*
 * Binds one group of the team list: the group's title and one inflated row per member from its
 * ListComponent. The class is open so the managers' group holder can share this binding.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.inflate
import com.elberex.core.setImage
import com.elberex.core.toModel
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees.EmployeesPresenter

/**
 * A group of team members under its title: each member's avatar, name and learning progress; a
 * member's click goes to the presenter ("user_click").
 */
open class MyTeamUserListComponentHolder(parent: ViewGroup, private val presenter: EmployeesPresenter) :
    ComponentHolder(parent.inflate(R.layout.item_team_group)) {

    private val title: TextView = itemView.findViewById(R.id.title)
    private val users: LinearLayout = itemView.findViewById(R.id.users)

    override fun refreshState(actualData: ComponentData) {
        title.text = actualData.get<TitleComponent>()?.title.orEmpty()
        // Rows are rebuilt on each bind, so a recycled holder never keeps members of the group it
        // showed before. A group of 5 members inflates 5 rows each time it binds.
        users.removeAllViews()
        actualData.get<ListComponent>()?.items.orEmpty().forEach { user ->
            val row = LayoutInflater.from(users.context).inflate(R.layout.item_team_user, users, false)
            row.findViewById<TextView>(R.id.title).text = user.get<TitleComponent>()?.title.orEmpty()
            // The subtitle is the member's progress text from ProgressDescriptionComponent, not a
            // plain description.
            row.findViewById<TextView>(R.id.description).text = user.get<ProgressDescriptionComponent>()?.description.orEmpty()
            row.findViewById<ImageView>(R.id.avatar).setImage(user.get<ImageComponent>()?.image?.toModel(), R.drawable.ic_avatar_stub)
            // Each row passes its own member's data, whose IdComponent and IsGroupComponent the
            // presenter uses to pick the next screen.
            row.setOnClickListener { presenter.onComponentClick(user, EmployeesPresenter.USER_CLICK) }
            users.addView(row)
        }
    }
}
