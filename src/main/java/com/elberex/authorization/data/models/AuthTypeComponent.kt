package com.elberex.authorization.data.models

import com.elberex.core.data.Component
import com.elberex.core.services.configuration.data.AuthTypeDto

/** The OAuth2 provider a login row stands for. */
class AuthTypeComponent(val authType: AuthTypeDto) : Component
