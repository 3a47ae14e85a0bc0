/*
 * Provides the events module's services to the injector: one shared API client and the binding of
 * the context interactor to its implementation.
 */
package com.elberex.events

import com.elberex.core.services.events.EventsApiService
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.events.services.EventsContextInteractorService
import com.elberex.events.services.EventsContextInteractorServiceInterface
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import javax.inject.Singleton

/** The events module's services. */
class EventsDependencies : DependencyContainer {

    /**
     * One client per injector (singleton): the shared Retrofit builder, with RxJava 2 call
     * adapters added so calls can return Rx types, builds the EventsApiService implementation.
     */
    @Provides
    @Singleton
    fun eventsApiService(factory: NetworkApiFactory): EventsApiService = factory.getRetrofit()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(EventsApiService::class.java)

    /**
     * Binds the interface to its implementation, so callers ask for the interface and the injector
     * builds EventsContextInteractorService.
     */
    @Provides
    fun eventsContextInteractorService(service: EventsContextInteractorService): EventsContextInteractorServiceInterface = service
}
