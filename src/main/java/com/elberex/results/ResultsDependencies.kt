/*
 * Provides the results module's REST service to the dependency container. It builds the service
 * from the shared Retrofit factory and marks it as a singleton.
 */
package com.elberex.results

import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.results.services.ResultsApiService
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/** The results module's services. */
class ResultsDependencies : DependencyContainer {

    @Provides
    @Singleton
    fun resultsApiService(factory: NetworkApiFactory): ResultsApiService =
        factory.getRetrofit().build().create(ResultsApiService::class.java)
}
