package com.elberex.core.services.configuration.data

import java.io.Serializable

/** A way to log in that the company allows, e.g. type "login". */
class AuthTypeDto(val type: String) : Serializable
