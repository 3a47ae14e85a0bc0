package com.elberex.authorization.data.requests

import com.elberex.core.data.api.ProfileBean

/** A new session: its tokens and the user's profile. */
class LoginRequestBean(
    val accessToken: String?,
    val refreshToken: String?,
    val profile: ProfileBean?
)
