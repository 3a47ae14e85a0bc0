/*
 * OkHttp calls authenticate on a 401. It returns a copy of the request with a new Authorization
 * header, or null to pass the 401 on to the caller.
 */
package com.elberex.core.services.auth

import com.elberex.core.di.HeadersInterceptorProvider.Companion.AUTHORIZATION
import com.elberex.core.di.HeadersInterceptorProvider.Companion.authorization
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers the server's 401: the request is sent again once with a fresh access token. When
 * another call has refreshed the token meanwhile, that token is used; else [authInteractor]
 * refreshes it (and logs out on a session error). Gives up (null) without a session, when
 * refreshing fails, or when a retried request is refused again.
 */
class ElberexAuthenticator(
    private val authInteractor: AuthInteractor,
    private val storage: AuthStorage
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // A non-null prior response means this request was already retried once, so a second 401
        // ends here.
        if (response.priorResponse != null) return null
        synchronized(this) {
            val token = storage.accessToken
            if (token.isNullOrEmpty()) return null
            // Refreshes only if the failed request carried the current token. If another thread
            // refreshed meanwhile, the headers differ and the stored token is reused without a
            // call.
            if (response.request.header(AUTHORIZATION) == authorization(token) && !authInteractor.refreshToken(storage)) {
                return null
            }
            return response.request.newBuilder().header(AUTHORIZATION, authorization(storage.accessToken)).build()
        }
    }
}
