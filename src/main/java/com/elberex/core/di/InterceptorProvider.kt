/*
 * A fun interface, so a provider can be written as a lambda.
 */
package com.elberex.core.di

import okhttp3.Interceptor

/** A set of OkHttp interceptors to add to the app's HTTP client. */
fun interface InterceptorProvider {
    fun get(): List<Interceptor>
}
