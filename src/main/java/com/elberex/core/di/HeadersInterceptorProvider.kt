/*
 * Adds three headers through separate OkHttp interceptors. Token and locale are read on every
 * request, so a changed token or language applies from the next call on.
 */
package com.elberex.core.di

import com.elberex.core.app.LocaleManager
import com.elberex.core.services.auth.AuthStorage
import okhttp3.Interceptor

/**
 * The headers every request carries: the access token ("Authorization: Bearer ..." while there is
 * one), the [userAgent] and the interface language ("Accept-Language"), one interceptor each.
 */
class HeadersInterceptorProvider(
    private val authStorage: AuthStorage,
    private val userAgent: String,
    private val localeManager: LocaleManager
) : InterceptorProvider {

    /**
     * header() replaces any value of the same name, so each request ends up with one value per
     * header.
     */
    override fun get(): List<Interceptor> = listOf(
        Interceptor { chain ->
            val token = authStorage.accessToken
            // A null or empty token leaves the request exactly as it came.
            chain.proceed(
                if (token.isNullOrEmpty()) chain.request()
                else chain.request().newBuilder().header(AUTHORIZATION, authorization(token)).build()
            )
        },
        Interceptor { chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build()) },
        Interceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Accept-Language", localeManager.locale.toLanguageTag()).build())
        }
    )

    companion object {
        const val AUTHORIZATION = "Authorization"

        // Public so other code builds the same value: the token abc gives "Bearer abc".
        fun authorization(accessToken: String?) = "Bearer $accessToken"
    }
}
