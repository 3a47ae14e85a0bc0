package com.elberex.authorization.screens.login.login_oauth

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.screens.login.CommonLoginInteractor
import com.elberex.authorization.screens.login.CommonLoginPresenter
import com.elberex.authorization.screens.login.CommonLoginView
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** The login by an OAuth2 provider (A1). */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class LoginOAuthScreen @Inject constructor(
    presenter: LoginOAuthPresenter,
    view: LoginOAuthView,
    interactor: LoginOAuthInteractor
) : Screen<AuthRouter, CommonLoginPresenter, CommonLoginView, CommonLoginInteractor, ScreenArguments>(presenter, view, interactor)
