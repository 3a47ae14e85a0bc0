/*
 * Shows one team member's name and avatar, and reports a tap as a "team" widget click with that
 * member's id. The click handler is registered once in init and reads actualData only when a click
 * happens. onBind calls the base class first and then fills the views.
 */
package com.elberex.profile.screens.dashboard.adapter.myteam

import android.view.View
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.image.ErrorDesc
import com.elberex.core.view.results_widget.User
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

/**
 * ViewHolder для my team виджета
 */
class MyTeamItemHolder(
    val view: View,
    val clickListener: DashboardAdapter.WidgetClickListener,
) : CommonWidgetHolder<User>(view) {

    private val imageView: ElberexImageView by lazy { itemView.findViewById(R.id.user_image) }
    private val userName: TextView by lazy { itemView.findViewById(R.id.user_name) }

    init {
        view.setOnClickListener {
            // Nothing is reported when no user has been bound yet.
            val widgetData = actualData ?: return@setOnClickListener
            clickListener.onWidgetClick("team", widgetData.id, null)
        }
    }

    override fun onBind(actualData: User) {
        super.onBind(actualData)
        // Пользователь с id -1 не заполняется
        if (actualData.id == -1) return

        userName.text = actualData.name
        // Set on every bind, before the image is assigned, because the holder can be reused for
        // another user.
        imageView.errorDesc = ErrorDesc(
            R.color.stub,
            R.drawable.ic_avatar_without_circle,
        )
        imageView.image = Image(actualData.image)
    }
}
