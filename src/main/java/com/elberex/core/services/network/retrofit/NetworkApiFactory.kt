/*
 * Lets services get a configured Retrofit builder without knowing its URL, client or converter.
 */
package com.elberex.core.services.network.retrofit

import retrofit2.Retrofit

/** Makes Retrofit builders for the app's REST services, set up for the company server. */
interface NetworkApiFactory {
    fun getRetrofit(): Retrofit.Builder
}
