/*
 * Shows the provider list; layout and behaviour come from CommonLoginView.
 */
package com.elberex.authorization.screens.login.login_oauth

import com.elberex.authorization.screens.login.CommonLoginView
import com.elberex.core.data.components.ComponentAdapter
import javax.inject.Inject

/** The login screen with the company's OAuth2 providers, one row each, and a help row. */
class LoginOAuthView @Inject constructor() : CommonLoginView() {
    /**
     * The presenter is the click listener, so row taps reach onComponentClick.
     */
    override fun createAdapter(): ComponentAdapter = LoginOAuthAdapter(presenter)
}
