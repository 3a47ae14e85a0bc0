package com.elberex.authorization.screens.auth2_screen

import com.elberex.screens.ScreenArguments

/**
 * The provider [id] and [title], the provider's login page [uri], the address it redirects to
 * when done ([redirectUri]) and the provider [type].
 */
class OAuth2Arguments(
    val id: Int,
    val title: String,
    val uri: String,
    val redirectUri: String,
    val type: String
) : ScreenArguments
