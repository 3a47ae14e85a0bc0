package com.elberex.authorization.screens.login.login_password

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.screens.login.CommonLoginInteractor
import com.elberex.authorization.screens.login.CommonLoginPresenter
import com.elberex.authorization.screens.login.CommonLoginView
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** The first screen of a logged-out start: the login by login and password (A1). */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class LoginScreen @Inject constructor(
    presenter: LoginPresenter,
    view: LoginView,
    interactor: LoginInteractor
) : Screen<AuthRouter, CommonLoginPresenter, CommonLoginView, CommonLoginInteractor, ScreenArguments>(presenter, view, interactor)
