package com.elberex.authorization.screens.auth2_screen

import com.elberex.screens.ResultScreenArguments

/** The redirect's query parameters, with the provider's "id". */
class OAuth2ResultArguments(val data: Map<String, Any>) : ResultScreenArguments()
