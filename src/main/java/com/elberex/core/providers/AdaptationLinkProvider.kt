/*
 * Builds the outgoing link of a material, appending the stored access token as a query parameter
 * only when the caller asks for it and a token exists.
 */
package com.elberex.core.providers

import android.net.Uri
import com.elberex.core.services.auth.AuthStorage
import javax.inject.Inject

/**
 * External links of materials: a link with token integration carries the user's access token
 * (query "token"), so the linked site can sign the user in.
 */
class AdaptationLinkProvider @Inject constructor(private val authStorage: AuthStorage) {
    fun get(url: String, withToken: Boolean): String {
        val token = authStorage.accessToken
        // When no token is requested, or the token is null or empty, the url is returned
        // untouched, so the link never carries an empty token parameter.
        if (!withToken || token.isNullOrEmpty()) return url
        // Uri.Builder keeps the existing query and encodes the token, so a url with the query b=1
        // becomes b=1&token=<token>.
        return Uri.parse(url).buildUpon().appendQueryParameter("token", token).build().toString()
    }
}
