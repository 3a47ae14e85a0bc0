/*
 * Builds the same handler kind for every provider type. It recognizes the redirect by prefix and
 * reads the result from the query string.
 */
package com.elberex.authorization.services

import android.net.Uri

/**
 * The [WebUrlHandler] of an OAuth2 provider: the login ends at its [redirectUri]; every provider
 * type ends the same way, by a redirect that carries the result in its query.
 */
object AuthHandlerFactory {

    fun getHandler(redirectUri: String, type: String): WebUrlHandler = RedirectHandler(redirectUri)

    private class RedirectHandler(private val redirectUri: String) : WebUrlHandler {
        // An empty redirectUri never matches, so no page is taken for the redirect.
        override fun checkDomain(url: String): Boolean = redirectUri.isNotEmpty() && url.startsWith(redirectUri)

        override fun getQueryParams(url: String): Map<String, Any> {
            val uri = Uri.parse(url)
            // Every query name maps to its value, and a name without a value maps to "".
            return uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
        }

        // Always null, so no content address is offered.
        override fun getContentUri(uri: String): String? = null
    }
}
