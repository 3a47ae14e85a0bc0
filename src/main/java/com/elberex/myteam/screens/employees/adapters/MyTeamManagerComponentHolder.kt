/*
 * Binds the header row of the shown team's manager and sends its clicks to the presenter. The
 * presenter shows an alert only when the team is not the caller's own.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.setImage
import com.elberex.core.toModel
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees.EmployeesPresenter

/** The team's manager: avatar, name and e-mail; a click goes to the presenter ("manager_click"). */
class MyTeamManagerComponentHolder(itemView: View, private val presenter: EmployeesPresenter) : ComponentHolder(itemView) {

    private val avatar: ImageView = itemView.findViewById(R.id.avatar)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val description: TextView = itemView.findViewById(R.id.description)

    init {
        // The listener reads actualData at click time, so after a rebind it sends the current row.
        // Before any data is bound, a click does nothing.
        itemView.setOnClickListener { actualData?.let { presenter.onComponentClick(it, EmployeesPresenter.MANAGER_CLICK) } }
    }

    override fun refreshState(actualData: ComponentData) {
        title.text = actualData.get<TitleComponent>()?.title.orEmpty()
        description.text = actualData.get<DescriptionComponent>()?.description.orEmpty()
        // With no ImageComponent, the avatar stub is shown.
        avatar.setImage(actualData.get<ImageComponent>()?.image?.toModel(), R.drawable.ic_avatar_stub)
    }
}
