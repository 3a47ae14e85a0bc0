/*
 * Answers whether events and plans exist for the home screen, and how many are new. It prefers the
 * server's total, fetched with a limit of 0, and falls back to locally kept counts when offline or
 * when the request fails. Dependencies are resolved once from the application assembly when the
 * object is built, so the assembly must already be set up by then.
 */
package com.elberex.events.screens.home

import com.elberex.core.app.BaseApp
import com.elberex.core.services.events.EventsApiService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.events.services.EventsModuleStorage
import com.elberex.events.services.EventsProvider
import com.elberex.screens.types.base.interactor.Interactor
import java.net.UnknownHostException

class EventsHomeInteractor : Interactor() {
    private val eventsProvider = BaseApp.getApplication().assembly.getInstance(EventsProvider::class.java)
    private val eventsModuleStorage = BaseApp.getApplication().assembly.getInstance(EventsModuleStorage::class.java)
    private val eventsApi = BaseApp.getApplication().assembly.getInstance(EventsApiService::class.java)
    private val networkStateManager = BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)

    fun isOnline(): Boolean = networkStateManager.isConnected()

    fun newPlansCount() = eventsModuleStorage.countNewPlans
    fun newEventsCount() = eventsModuleStorage.countNewEvents

    /**
     * Both the server count and the fallback count pass through the same check, so a cached count
     * of 0 also means no plans.
     */
    suspend fun isHasPlans(): Boolean {
        return getPlansCount() > 0
    }

    suspend fun isHasEvents(): Boolean {
        return getEventsCount() > 0
    }

    // Falls back to the locally stored count when offline or the response has no total
    private suspend fun getEventsCount(): Int {
        return try {
            // Throwing here sends the offline case into the same catch as network errors, so both
            // read the local count.
            if (!isOnline()) throw UnknownHostException()
            // A limit of 0 asks for the pagination total only; if any part of the response chain
            // is null, the throw turns that into the local fallback too.
            eventsApi.eventWithLimit(0, "events").success?.meta?.pagination?.totalCount
                    ?: throw NullPointerException()
        } catch (e: Throwable) {
            eventsProvider.eventsCount
        }
    }

    private suspend fun getPlansCount(): Int {
        return try {
            if (!isOnline()) throw UnknownHostException()
            eventsApi.eventWithLimit(0, "plans").success?.meta?.pagination?.totalCount
                    ?: throw NullPointerException()
        } catch (e: Throwable) {
            eventsProvider.plansCount
        }
    }
}
