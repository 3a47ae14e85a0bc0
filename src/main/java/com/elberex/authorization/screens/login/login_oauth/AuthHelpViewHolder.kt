/*
 * Row holder for the help entry of the OAuth login list: a click reports its data with
 * ARG_HELP_CLICK, so LoginOAuthPresenter opens the help screen instead of an OAuth flow.
 */
package com.elberex.authorization.screens.login.login_oauth

import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class AuthHelpViewHolder(itemView: View, listener: OnComponentClickListener) :
    ComponentHolder(itemView) {

    init {
        itemView.setOnClickListener {
            listener.onComponentClick(actualData, LoginOAuthPresenter.ARG_HELP_CLICK)
        }
    }

    override fun refreshState(actualData: ComponentData?) {
    }
}
