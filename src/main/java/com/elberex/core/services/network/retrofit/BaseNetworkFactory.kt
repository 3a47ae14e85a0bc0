/*
 * Hands out Retrofit builders preconfigured with one base URL, HTTP client and Gson converter;
 * callers add anything else and call build and create themselves.
 */
package com.elberex.core.services.network.retrofit

import com.elberex.core.events.AppEventBus
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Each [getRetrofit] is a new builder over the versioned [baseUrl], the app's [okHttpClient]
 * (its headers and authenticator) and [gson]; services with suspend functions need no call adapter.
 */
class BaseNetworkFactory(
    private val baseUrl: String,
    private val gson: Gson,
    private val okHttpClient: OkHttpClient,
    eventBus: AppEventBus
) : NetworkApiFactory {

    /**
     * Returns a fresh builder on every call, so one caller's additions never leak into another's.
     */
    override fun getRetrofit(): Retrofit.Builder = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
}
