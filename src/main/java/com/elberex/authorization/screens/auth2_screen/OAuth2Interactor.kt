package com.elberex.authorization.screens.auth2_screen

import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The web login keeps no data of its own: the provider's page does the work. */
class OAuth2Interactor @Inject constructor() : Interactor()
