/*
 * Gives each subclass a Retrofit client for its API interface. The client is built on first access
 * of retrofitService from the base URL, the shared HTTP client, a Gson converter and RxJava 2 call
 * adapters. Subclasses name the interface through getServiceClass and extend JSON handling through
 * createGson. Both properties are lazy, so neither method runs during the base constructor, before
 * subclass fields are initialized.
 */
package com.elberex.core.services.network

import com.elberex.core.events.AppEventBus
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Base of the older REST services: [retrofitService] is the Retrofit implementation of [T] over
 * [baseUrl], with Gson from [createGson] (snake_case names) and RxJava 2 call adapters, whose
 * failed answers are `com.jakewharton.retrofit2.adapter.rxjava2.HttpException`s.
 */
abstract class RetrofitInteractorService<T>(
    private val baseUrl: String,
    private val okHttpClient: OkHttpClient,
    protected val eventBus: AppEventBus
) {
    /** Built once, on first use, from [createGson]. */
    val gson: Gson by lazy { createGson().create() }

    /**
     * Reuses the gson property, so adapters added in createGson shape both request and response
     * bodies.
     */
    val retrofitService: T by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(getServiceClass())
    }

    abstract fun getServiceClass(): Class<T>

    /** Subclasses add their type adapters to this builder. */
    open fun createGson(): GsonBuilder =
        GsonBuilder().setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
}
