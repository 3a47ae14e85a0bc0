/*
 * Builds the info module's Retrofit services. Each provider builds a Retrofit instance from
 * NetworkApiFactory and creates the service interface from it; @Singleton marks each service to be
 * provided as one instance.
 */
package com.elberex.info

import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.search.api.SearchApiService
import com.elberex.feather.Provides
import com.elberex.info.services.InfoApiService
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/** The info module's services. */
class InfoDependencies : DependencyContainer {

    @Provides
    @Singleton
    fun infoApiService(factory: NetworkApiFactory): InfoApiService =
        factory.getRetrofit().build().create(InfoApiService::class.java)

    @Provides
    @Singleton
    fun searchApiService(factory: NetworkApiFactory): SearchApiService =
        factory.getRetrofit().build().create(SearchApiService::class.java)
}
