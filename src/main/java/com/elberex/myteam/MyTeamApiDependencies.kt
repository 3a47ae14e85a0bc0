/*
 * Provides a single MyTeamApiService per scope, created by the shared NetworkApiFactory's Retrofit
 * builder for the module's REST calls.
 */
package com.elberex.myteam

import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * The my team module's REST service (the module's view-model factories are [MyTeamDependencies]).
 */
class MyTeamApiDependencies : DependencyContainer {

    @Provides
    @Singleton
    fun myTeamApiService(factory: NetworkApiFactory): MyTeamApiService =
        factory.getRetrofit().build().create(MyTeamApiService::class.java)
}
