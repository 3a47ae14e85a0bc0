/*
 * Extends the shared login flow with the password form. Once the configuration is in, it either
 * redirects to the OAuth2 list or shows the help row and, when possible, the biometric prompt. A
 * tap on the login button checks the fields, logs in on IO, saves the account and hands over to
 * onLoggedIn.
 */
package com.elberex.authorization.screens.login.login_password

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.data.models.AuthTypeComponent
import com.elberex.authorization.screens.login.CommonLoginPresenter
import com.elberex.authorization.screens.login.login_oauth.LoginOAuthScreen
import com.elberex.common_utils.notification.Message
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.user.UserAccountManager
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.screens.wrapper_screen.EmptyWrapperListener
import com.elberex.core.showMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The login with a login and password. A company without that way to log in gets the OAuth2
 * provider list instead; a provider row here opens that list over this screen. When the stored
 * account logs in by biometrics, the screen offers the prompt, whose success logs in with it.
 */
class LoginPresenter @Inject constructor() : CommonLoginPresenter() {
    private var listener: EmptyWrapperListener? = null

    override fun getListener(): EmptyWrapperListener? = listener

    override fun setListener(listener: EmptyWrapperListener?) {
        this.listener = listener
    }

    override fun onConfigurationLoaded() {
        // Without a "login" auth type, the screen navigates away and shows nothing itself.
        if (!hasLoginType()) {
            router.navigate(AuthRouter.toLoginOAuthScreen())
            return
        }
        super.onConfigurationLoaded()
        // as the settings read it, an account that never chose counts as using biometrics
        val account = BaseApp.getApplication().assembly.getInstance(UserAccountManager::class.java).lastAccount
        // An empty stored password means there is nothing to log in with, so no prompt is shown.
        if (account.useBiometricAuth != false && account.password.isNotEmpty()) {
            // A successful prompt sends the stored login and password through the normal login
            // path.
            view.showBiometricAuth { if (it) onLoginClick(account.login, account.password) }
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // Any provider row opens the whole OAuth2 list, not that one provider.
        if (item[AuthTypeComponent::class.java] != null) {
            router.navigate(ScreenNavigation.Forward(LoginOAuthScreen::class.java))
        } else {
            router.navigate(AuthRouter.toLoginHelpScreen())
        }
    }

    /** Both fields are needed; a refused login or password is told, the fields stay. */
    fun onLoginClick(login: String, password: String) {
        // The login is checked for blank and the password only for empty, so a password of spaces
        // passes. Only the login is trimmed later.
        if (login.isBlank() || password.isEmpty()) {
            view.showMessage(Message.Resource(R.string.auth_empty_login_or_password_error))
            return
        }
        val interactor = getInteractor() as LoginInteractor
        scope.launch {
            view.fadeInProgress()
            try {
                // false means the server refused the credentials; any other failure throws.
                val loggedIn = withContext(Dispatchers.IO) { interactor.login(login.trim(), password) }
                if (loggedIn) {
                    // The account is remembered only after a successful login, before the
                    // verification step.
                    interactor.saveAccount(login.trim(), password)
                    onLoggedIn()
                } else {
                    view.showMessage(Message.Resource(R.string.auth_wrong_login_or_password_error))
                }
            } catch (e: Throwable) {
                // An update error opens the update screen; any other error is shown as a message.
                if (isUpdateError(e)) router.navigate(AuthRouter.toUpdateScreen())
                else view.showMessage(CommonMessage.error(e))
            } finally {
                view.fadeOutProgress()
            }
        }
    }
}
