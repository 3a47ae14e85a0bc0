/*
 * Registers the rating API with the dependency assembly.
 */
package com.elberex.rating

import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.rating.services.RatingApiService
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/** The rating module's services. */
class RatingDependencies : DependencyContainer {

    /**
     * Marked Singleton, so one RatingApiService is built from the network factory's Retrofit
     * builder and reused for later requests.
     */
    @Provides
    @Singleton
    fun ratingApiService(factory: NetworkApiFactory): RatingApiService =
        factory.getRetrofit().build().create(RatingApiService::class.java)
}
