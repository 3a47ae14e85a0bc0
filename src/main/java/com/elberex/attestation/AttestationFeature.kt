/*
 * Exposes the feature's two Retrofit API interfaces to the assembly. Each is created from a
 * builder that the shared NetworkApiFactory supplies, and as a singleton it is built once and then
 * reused by everything that injects it.
 */
package com.elberex.attestation

import com.elberex.attestation.data.services.AttestationRetrofitInteractorServiceInterface
import com.elberex.attestation.data.services.CompetenciesApiService
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/** The evaluations and competencies modules' REST services. */
object AttestationFeature : DependencyContainer {

    @Provides
    @Singleton
    fun attestationApi(factory: NetworkApiFactory): AttestationRetrofitInteractorServiceInterface =
        factory.getRetrofit().build().create(AttestationRetrofitInteractorServiceInterface::class.java)

    @Provides
    @Singleton
    fun competenciesApi(factory: NetworkApiFactory): CompetenciesApiService =
        factory.getRetrofit().build().create(CompetenciesApiService::class.java)
}
