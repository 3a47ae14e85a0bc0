/*
 * Decides the first screen of the authorization module and steers each step after login. Its own
 * navigations are private types built by the companion's factory methods and handled in navigate;
 * forward moves go to BaseRouter. afterLogin reads UserVerificationStorage afresh on every call,
 * so each finished step, by asking for toAfterLoginScreen again, leads to the next step left.
 */
package com.elberex.authorization

import com.elberex.authorization.data.models.AuthTypeComponent
import com.elberex.authorization.screens.auth2_screen.OAuth2Arguments
import com.elberex.authorization.screens.auth2_screen.OAuth2Screen
import com.elberex.authorization.screens.biometric.BiometricScreen
import com.elberex.authorization.screens.login.login_oauth.LoginOAuthScreen
import com.elberex.authorization.screens.login.login_password.LoginScreen
import com.elberex.authorization.screens.login_help.LoginHelpScreen
import com.elberex.authorization.screens.restore.edit_password.EditPasswordScreen
import com.elberex.authorization.screens.restore.input_code.InputCodeScreen
import com.elberex.authorization.screens.restore.restore_password.RestorePasswordScreen
import com.elberex.authorization.screens.verification.code.CodeArguments
import com.elberex.authorization.screens.verification.code.CodeScreen
import com.elberex.authorization.screens.verification.email_or_phone.EmailOrPhoneArguments
import com.elberex.authorization.screens.verification.email_or_phone.EmailOrPhoneScreen
import com.elberex.authorization.screens.verification.VerificationScreen
import com.elberex.authorization.screens.verification.form.FormScreen
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownScreen
import com.elberex.authorization.screens.verification.info.group.SelectVerificationGroupScreen
import com.elberex.authorization.services.UpdateRule
import com.elberex.authorization.services.UpdateRuleProvider
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.user.UserStorage
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.biometric.canUseBiometric
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.update_api.UpdateFeatureApi

/**
 * The router of the authorization module. A user still logged in, with no verification step left,
 * goes on to the main module at once; else the login screen opens (and the steps left, over it). After a login, [toAfterLoginScreen] leads through what is
 * left to do (the verification steps, then the biometric opt-in) to [startMainModule].
 */
abstract class AuthRouter(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    /**
     * Called once nothing is left to do after login.
     */
    abstract fun startMainModule()

    /**
     * A getter, so the application's assembly is read anew on every use.
     */
    private val assembly get() = BaseApp.getApplication().assembly

    override fun start(deeplink: Deeplink?) {
        val loggedIn = assembly.getInstance(UserStorage::class.java).isLoggedIn()
        // The main module opens directly only when the user is logged in and no verification step
        // is left.
        if (loggedIn && assembly.getInstance(UserVerificationStorage::class.java).screens.isEmpty()) {
            startMainModule()
        } else {
            setRoot(LoginScreen::class.java)
            // The mark goes on the login screen right after it becomes the root, so later steps
            // can return to it.
            addMarkToCurrentScreen(LOGIN_MARK)
            // a login whose verification steps are unfinished goes on to them
            if (loggedIn) afterLogin()
        }
    }

    override fun navigate(navigation: Navigation) {
        // Navigations this router doesn't know, such as ScreenNavigation.Forward, go to
        // BaseRouter.
        when (navigation) {
            is AfterLogin -> afterLogin()
            is ToUpdate -> if (assembly.getInstance(UpdateRuleProvider::class.java).getRule() == UpdateRule.SHOULD_UPDATE) {
                // The update feature's navigation goes through navigate again; with any other
                // rule, ToUpdate does nothing.
                navigate(assembly.getInstance(UpdateFeatureApi::class.java).getUpdateScreenNavigation())
            }
            is ToRoot -> setRoot(navigation.screen, navigation.arguments)
            is BackWithResult -> backWithResult(navigation.result)
            else -> super.navigate(navigation)
        }
    }

    /**
     * The next verification step the server asks for, else the biometric opt-in (once, where the
     * device has biometrics), else the main module.
     */
    private fun afterLogin() {
        val verification = assembly.getInstance(UserVerificationStorage::class.java)
        val steps = verification.screens
        val total = verification.totalSteps
        // Example: 3 steps in total with 2 left makes this step 3 - 2 + 1 = 2.
        val current = total - steps.size + 1
        // The first step left decides the screen.
        when (steps.firstOrNull()) {
            // Email and phone share a screen, which is told which of the two it is.
            EMAIL, PHONE -> forward(EmailOrPhoneScreen::class.java, EmailOrPhoneArguments(steps.first(), current, total))
            INFO -> forward(VerificationScreen::class.java, VerificationScreen.Arguments(current, total))
            FORM -> forward(FormScreen::class.java, FormScreen.Arguments(current, total))
            else -> {
                // With no view or activity on the current screen, biometrics can't be checked, and
                // the main module starts.
                val activity = currentScreen?.view?.activity
                // The biometric screen is skipped once the flag is set or when the device can't
                // use biometrics.
                if (!verification.isFromBiometricScreen && activity != null && canUseBiometric(activity)) {
                    forward(BiometricScreen::class.java)
                } else {
                    startMainModule()
                }
            }
        }
    }

    /**
     * A single object, matched by type in navigate; it carries no data.
     */
    private object AfterLogin : LegacyNavigation()

    private object ToUpdate : LegacyNavigation()

    private class ToRoot(val screen: Class<out Screen<*, *, *, *, *>>, val arguments: ScreenArguments?) : LegacyNavigation()

    /**
     * The result goes back to the screen that opened the picker.
     */
    private class BackWithResult(val result: com.elberex.screens.ResultScreenArguments) : LegacyNavigation()

    companion object {
        /** The mark of the login screen: "back to login" from the verification steps. */
        const val LOGIN_MARK = "router_screen_login"
        /**
         * The step names that UserVerificationStorage.screens holds and afterLogin compares.
         */
        const val INFO = "info"
        const val EMAIL = "email"
        const val PHONE = "phone"
        const val FORM = "form"

        /** What follows a login or a finished step. */
        fun toAfterLoginScreen(): Navigation = AfterLogin

        /** The forced update screen, when the app's update rule asks for it. */
        fun toUpdateScreen(): Navigation = ToUpdate

        /** The OAuth provider list in place of the login form. */
        fun toLoginOAuthScreen(): Navigation = ToRoot(LoginOAuthScreen::class.java, null)

        /**
         * Forward navigations are handled by BaseRouter, not by this router's navigate.
         */
        fun toLoginHelpScreen(): Navigation = ScreenNavigation.Forward(LoginHelpScreen::class.java)

        fun toRestorePasswordScreen(): Navigation = ScreenNavigation.Forward(RestorePasswordScreen::class.java)

        /** The web login of the provider row [item] (its id, title, link and redirect). */
        fun toOAuth2Screen(item: ComponentData): Navigation = ScreenNavigation.Forward(
            OAuth2Screen::class.java,
            item[AuthTypeComponent::class.java]!!.authType.let {
                // The row must carry an AuthTypeComponent, or the call throws; a missing name,
                // link or redirect becomes an empty string.
                OAuth2Arguments(it.id, it.name.orEmpty(), it.url.orEmpty(), it.redirectUri.orEmpty(), it.type)
            }
        )

        /** The code screen of the verification step [type] ("email", "phone") sent to [input]. */
        fun toCodeScreen(type: String, input: String, currentProgress: Int, maxProgress: Int): Navigation =
            ScreenNavigation.Forward(CodeScreen::class.java, CodeArguments(type, input, currentProgress, maxProgress))

        /** The group picker of the info step: the groups under [parentId], [id] the one chosen. */
        fun toInfoGroupScreen(title: String, parentId: Int, id: Int?): Navigation = ScreenNavigation.Forward(
            SelectVerificationGroupScreen::class.java,
            SelectVerificationGroupScreen.Arguments(title, parentId, id)
        )

        /** Back from the group picker of [parentId] with the group chosen ([id] null: none). */
        fun backVerificationGroupResult(parentId: Int, id: Int?, name: String?): Navigation =
            BackWithResult(SelectVerificationGroupScreen.ResultArguments(parentId, id, name))

        /** The answer picker of the registration form's drop-down question [id]. */
        fun toFormDropDownScreen(id: Int, title: String): Navigation = ScreenNavigation.Forward(
            FormDropDownScreen::class.java,
            FormDropDownScreen.FormDropDownArguments(id, title)
        )

        /** The recovery code screen; another code may be asked for at [time] (seconds). */
        fun toInputCodeScreen(type: String, time: Long): Navigation =
            ScreenNavigation.Forward(InputCodeScreen::class.java, InputCodeScreen.Arguments(type, time))

        /** The new password screen after the recovery code [code] was accepted. */
        fun toEditPasswordScreen(type: String, preferredType: String, code: String, login: String): Navigation =
            ScreenNavigation.Forward(EditPasswordScreen::class.java, EditPasswordScreen.Arguments(type, preferredType, code, login))

    }
}
