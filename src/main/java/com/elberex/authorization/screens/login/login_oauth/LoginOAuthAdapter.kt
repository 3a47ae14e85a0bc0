/*
 * Picks a row layout by whether the item carries an AuthTypeComponent, and gives both holders the
 * same click listener.
 */
package com.elberex.authorization.screens.login.login_oauth

import android.view.ViewGroup
import com.elberex.authorization.R
import com.elberex.authorization.data.models.AuthTypeComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.types.base.presenter.Presenter

/** The OAuth2 providers, one row each, and the help row (the item with no provider). */
class LoginOAuthAdapter(private val listener: OnComponentClickListener) : ComponentAdapter() {

    /**
     * The trailing empty ComponentData from onConfigurationLoaded has no provider, so it becomes
     * the help row.
     */
    override fun getItemViewType(position: Int): Int =
        if (getItem(position)[AuthTypeComponent::class.java] == null) TYPE_HELP else TYPE_PROVIDER

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>): ComponentHolder =
        if (type == TYPE_HELP) AuthHelpViewHolder(inflateView(parent, R.layout.item_auth_help), listener)
        else AuthViewHolder(inflateView(parent, R.layout.item_auth_oauth), listener)

    /**
     * View-type ids that getItemViewType returns and onCreateViewHolder matches.
     */
    private companion object {
        const val TYPE_PROVIDER = 0
        const val TYPE_HELP = 1
    }
}
