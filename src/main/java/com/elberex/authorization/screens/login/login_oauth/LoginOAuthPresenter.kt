/*
 * Presenter for the OAuth login screen. A list click carrying ARG_HELP_CLICK opens the help
 * screen. Any other click opens the OAuth2 screen for that item, but only inside the callback of
 * checkOldCompanyForUnitedBuild. When that screen returns OAuth2ResultArguments, its data map goes
 * to interactor.oAuth2Request. The start of the request shows progress and clears stored login
 * data, and success saves the result. Registration is never offered here.
 */
package com.elberex.authorization.screens.login.login_oauth

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.screens.auth2_screen.OAuth2ResultArguments
import com.elberex.authorization.screens.login.CommonLoginPresenter
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.providers.StringProvider
import com.elberex.core.screens.wrapper_screen.EmptyWrapperListener
import com.elberex.core.services.CodeException
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.showMessage
import com.elberex.screens.ResultScreenArguments

class LoginOAuthPresenter: CommonLoginPresenter() {
    private var listener: EmptyWrapperListener? = null
    /**
     * Resolved once from the application assembly when the presenter is constructed.
     */
    val stringProvider: StringProvider =
        BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)

    override fun getListener(): EmptyWrapperListener? {
        return listener
    }

    override fun setListener(listener: EmptyWrapperListener?) {
        this.listener = listener
    }

    override fun needShowArrowBack(): Boolean {
        // Besides the base rule, the back arrow is shown whenever the configuration reports
        // isFewAuth.
        return super.needShowArrowBack() || configurationManager.configuration.isFewAuth()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        if (argument == ARG_HELP_CLICK) {
            router.navigate(AuthRouter.toLoginHelpScreen())
        } else {
            checkOldCompanyForUnitedBuild {
                router.navigate(AuthRouter.toOAuth2Screen(item))
            }
        }
    }

    private fun oAuth2Process(oAuth2Params: Map<String, Any>) {
        interactor.oAuth2Request(
            oAuth2Params,
            MainThreadEmitBuilder<LoginRequestBean>()
                .onStart {
                    view.fadeInProgress()
                    // Stored login data is cleared when the request starts, before any result
                    // arrives.
                    interactor.clearLoginData()
                }
                .onSuccess { bean, _ -> saveAuthResult(bean, "integration") }
                .onError { e ->
                    if (e !is CodeException || e.code != 1009) {
                        e.printStackTrace()
                        view.showMessage(CommonMessage.error(e))
                    }
                }
                .onCompleted { view.fadeOutProgress() }
                .build())
    }

    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)
        // The base handling runs first. Only OAuth2ResultArguments start the OAuth2 request, and
        // other result types do nothing extra here.
        if (arguments is OAuth2ResultArguments) {
            oAuth2Process(arguments.data)
        }
    }

    override fun getInteractor(): LoginOAuthInteractor {
        // Narrows the base interactor; if it is not a LoginOAuthInteractor, the cast throws
        // ClassCastException.
        return super.getInteractor() as LoginOAuthInteractor
    }

    override fun canShowRegistration(): Boolean {
        return false
    }

    companion object {
        const val ARG_HELP_CLICK = "click_help"
    }
}
