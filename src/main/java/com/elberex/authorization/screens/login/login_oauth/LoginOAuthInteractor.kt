package com.elberex.authorization.screens.login.login_oauth

import com.elberex.authorization.screens.login.CommonLoginInteractor
import javax.inject.Inject

/** The data side of the OAuth2 provider list: the shared login data (see [oAuth2Request]). */
class LoginOAuthInteractor @Inject constructor() : CommonLoginInteractor()
