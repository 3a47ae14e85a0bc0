/*
 * Binds the password form: the login button reads both fields and passes their text to the
 * presenter.
 */
package com.elberex.authorization.screens.login.login_password

import android.view.View
import android.widget.EditText
import com.elberex.authorization.R
import com.elberex.authorization.screens.login.CommonLoginView
import com.elberex.authorization.screens.login.login_oauth.LoginOAuthAdapter
import com.elberex.core.data.components.ComponentAdapter
import javax.inject.Inject

/** The login form (login, password, the login button) above the help row. */
class LoginView @Inject constructor() : CommonLoginView() {

    override fun getLayoutId(): Int = R.layout.screen_login

    /**
     * The same adapter as the OAuth2 list, showing provider rows and the help row.
     */
    override fun createAdapter(): ComponentAdapter = LoginOAuthAdapter(presenter)

    override fun bindView(view: View?) {
        super.bindView(view)
        // Throws if bindView receives no view.
        val login = view!!.findViewById<EditText>(R.id.login)
        val password = view.findViewById<EditText>(R.id.password)
        // The text is read when the button is tapped, not at binding.
        view.findViewById<View>(R.id.login_button).setOnClickListener {
            (presenter as LoginPresenter).onLoginClick(login.text.toString(), password.text.toString())
        }
    }
}
