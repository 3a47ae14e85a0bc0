/*
 * Supplies the discover API service to the module's dependency container.
 */
package com.elberex.discover

import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.discover.services.DiscoverApiService
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/** The discover module's services. */
class DiscoverDependencies : DependencyContainer {

    @Provides
    @Singleton
    fun discoverApiService(factory: NetworkApiFactory): DiscoverApiService =
        factory.getRetrofit().build().create(DiscoverApiService::class.java)
}
