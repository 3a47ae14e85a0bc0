/*
 * Drives the shared flow of the login screens. viewCreated resets the view and loads the
 * configuration. On success, the registration button is shown or hidden and onConfigurationLoaded
 * runs; subclasses override it to choose their content. A login then goes through saveAuthResult
 * or onLoggedIn: the verification loads on IO, then the presenter navigates on. All work runs in a
 * Main scope that destroy cancels, and each subclass keeps its own empty-state listener.
 */
package com.elberex.authorization.screens.login

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.dialogs.GetConfigErrorDialog
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LocaleManager
import com.elberex.authorization.data.models.AuthTypeComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.wrapper_screen.EmptyWrapperListener
import com.elberex.core.services.UpdateException
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.showMessage
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.util.Locale

/**
 * The shared logic of the login screens: the company configuration is loaded first (a failure
 * offers to retry; a server that no longer serves this app version asks for the update), then the
 * screen shows its way to log in; a login's session is kept and leads on through
 * [AuthRouter.toAfterLoginScreen].
 */
abstract class CommonLoginPresenter :
    ListPresenter<AuthRouter, CommonLoginView, CommonLoginInteractor, ScreenArguments>(),
    OnComponentClickListener {

    /**
     * On Main, the view calls inside these coroutines run on the UI thread. The SupervisorJob
     * keeps one failed child from cancelling the others. destroy cancels the whole scope.
     */
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Resolved from the assembly on every access.
     */
    protected val configurationManager: ConfigurationManager
        get() = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    private val localeManager: LocaleManager
        get() = BaseApp.getApplication().assembly.getInstance(LocaleManager::class.java)

    /**
     * The base only declares these accessors; each subclass stores its own listener.
     */
    abstract fun getListener(): EmptyWrapperListener?

    abstract fun setListener(listener: EmptyWrapperListener?)

    /**
     * The configuration is here: the list shows the company's OAuth2 providers, one row each, and
     * the help row.
     */
    protected open fun onConfigurationLoaded() {
        // Only auth types of type "oauth2" become rows. The trailing empty ComponentData has no
        // AuthTypeComponent, so the adapter shows it as the help row. With two providers, the list
        // has three items.
        view.setData(configurationManager.configuration.authTypes.filter { it.type == OAUTH2 }.map {
            ComponentData {
                +AuthTypeComponent(it)
                +ImageComponent(it.logo)
                +DescriptionComponent(it.description)
            }
        } + ComponentData())
    }

    override fun viewCreated() {
        super.viewCreated()
        // The cache is cleared and the language applied before the configuration request starts.
        view.clearCache()
        view.setInterfaceLanguage(localeManager.locale)
        loadConfiguration()
    }

    override fun destroy() {
        scope.cancel()
        super.destroy()
    }

    private fun loadConfiguration() {
        scope.launch {
            // Progress fades in before the request and fades out in finally, whatever the outcome.
            view.fadeInProgress()
            try {
                (getInteractor() as CommonLoginInteractor).fetchConfiguration()
                // A subclass may override canShowRegistration; the button label takes the company
                // name, or an empty string when there is none.
                if (canShowRegistration()) {
                    view.showRegistrationButton(
                        configurationManager.configuration.company?.name.orEmpty(),
                        view.context.getString(com.elberex.authorization.R.string.auth_registration_button)
                    )
                } else {
                    view.hideRegistrationButton()
                }
                // Runs only after a successful fetch; a subclass may navigate away from here.
                onConfigurationLoaded()
            } catch (e: Throwable) {
                // An update error opens the update screen. Any other failure shows a dialog whose
                // retry calls loadConfiguration again and repeats the whole sequence.
                if (isUpdateError(e)) {
                    router.navigate(AuthRouter.toUpdateScreen())
                } else {
                    view.showDialog(GetConfigErrorDialog { loadConfiguration() })
                }
            } finally {
                view.fadeOutProgress()
            }
        }
    }

    /** Whether the company lets users log in with a login and password. */
    protected fun hasLoginType() = configurationManager.configuration.getAuthByType(LOGIN) != null

    /** Whether the server no longer serves this version of the app (HTTP 426). */
    protected fun isUpdateError(e: Throwable) = e is UpdateException || (e is HttpException && e.code() == 426)

    /** Back is offered when there is a screen to go back to. */
    open fun needShowArrowBack(): Boolean = router.router.length > 1

    /**
     * Asks needShowArrowBack, which subclasses may override. By default, a stack of length 1 hides
     * the back button.
     */
    fun updateBackButton() {
        if (needShowArrowBack()) view.showBackButton() else view.hideBackButton()
    }

    /**
     * Needs both the enabled flag and a link in the "registration" module. Without a link,
     * onRegistrationClick would do nothing, so the button is hidden.
     */
    open fun canShowRegistration(): Boolean = configurationManager.configuration.isRegistrationEnabled() &&
        configurationManager.getSupportModuleConfiguration(REGISTRATION)?.link != null

    /** Opens the company's registration page (its "registration" module). */
    fun onRegistrationClick() {
        // With no module or no link, the tap does nothing.
        configurationManager.getSupportModuleConfiguration(REGISTRATION)?.link?.let {
            router.navigate(Navigation.Url(it))
        }
    }

    /** The interface languages the company offers; the chosen one restarts the app in it. */
    fun onSelectLanguageClick() {
        // With no language settings, no list or an empty list, this returns without a dialog.
        val locales = configurationManager.configuration.languageSettings?.interfaceLanguageList
            ?.map { Locale.forLanguageTag(it) }
            ?.takeIf { it.isNotEmpty() } ?: return
        // Picking the current locale does nothing. Another locale is stored, applied to the view,
        // and the activity restarts so every screen takes it.
        view.showSelectInterfaceLangDialog(locales) { locale ->
            if (locale != localeManager.locale) {
                localeManager.locale = locale
                view.setInterfaceLanguage(locale)
                router.navigate(BaseRouter.restartActivity())
            }
        }
    }

    /**
     * The base ignores row taps; subclasses handle them.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {}

    /**
     * In a build for many companies, logging in to another company than the one whose data is
     * kept deletes that data: the user confirms first. Otherwise [action] runs at once.
     */
    protected fun checkOldCompanyForUnitedBuild(action: () -> Unit) {
        // A stored companyId of 0 means no earlier company, so no warning. Example: in a united
        // build, stored 12 with current 7 passes action to the warning dialog; stored 7 with
        // current 7 runs action at once.
        val companyIdProvider = BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java)
        val userStorage = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
        val oldCompanyId = userStorage.getLastAccount().companyId
        if (companyIdProvider.isUnited() && oldCompanyId != 0 && oldCompanyId != companyIdProvider.get()) {
            view.showWarningDeletingStatistics(
                configurationManager.configuration.company?.name.orEmpty(),
                oldCompanyId.toString(),
                action
            )
        } else {
            action()
        }
    }

    /** Keeps the session of a login by [authType] and goes on. */
    protected fun saveAuthResult(bean: LoginRequestBean, authType: String) {
        (getInteractor() as CommonLoginInteractor).saveSession(bean, authType)
        // The session is saved first, because onLoggedIn clears it if the verification step fails.
        onLoggedIn()
    }

    /** The session is kept: asks what the user still has to verify and goes on. */
    protected fun onLoggedIn() {
        val interactor = getInteractor() as CommonLoginInteractor
        scope.launch {
            try {
                // The request runs on IO; navigation then runs back on Main.
                withContext(Dispatchers.IO) { interactor.loadVerification() }
                router.navigate(AuthRouter.toAfterLoginScreen())
            } catch (e: Throwable) {
                // Any failure, the server's error codes included, clears the tokens and the cached
                // user, so the user stays logged out, and the error is shown as a message.
                interactor.clearLoginData()
                view.showMessage(CommonMessage.error(e))
            }
        }
    }

    /**
     * Type strings that are matched against the configuration's auth types and modules.
     */
    companion object {
        const val LOGIN = "login"
        const val OAUTH2 = "oauth2"
        const val REGISTRATION = "registration"
    }
}
