package com.elberex.core.services.configuration.data

import com.elberex.commonresources.data.api.Image
import java.io.Serializable

/**
 * A way to log in that the company allows, e.g. type "login". An OAuth2 provider ("oauth2") also
 * has its [id], [name], button text ([description]), [logo], the page to open ([url]) and the
 * address it redirects to when done ([redirectUri]).
 */
class AuthTypeDto(
    val type: String,
    val id: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val logo: Image? = null,
    val url: String? = null,
    val redirectUri: String? = null
) : Serializable
