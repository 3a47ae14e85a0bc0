/*
 * Loads event lists for the "events" and "plans" scopes from the API, drops entries with no name
 * or description, and sorts the rest by start date. When the request fails, it falls back to the
 * local cache instead. Each resulting list is written into the provider, and its new-item count
 * goes into module storage for the matching scope. Join and leave first clear an event's new flag,
 * then call the API and store the returned event. Cleared ids wait in a pending list that is sent
 * to the server and emptied once it answers with a result.
 */
package com.elberex.events.screens.events

import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.getModuleConfiguration
import com.elberex.core.services.MetaOffsetDto
import com.elberex.core.services.PaginationOffsetDto
import com.elberex.core.services.events.EventDto
import com.elberex.core.services.events.EventResponse
import com.elberex.core.services.events.EventsApiService
import com.elberex.core.services.events.EventsResponse
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.eventsFavorite
import com.elberex.events.services.EventIsNew
import com.elberex.events.services.EventsContextInteractorService
import com.elberex.events.services.EventsIsNewProvider
import com.elberex.events.services.EventsModuleStorage
import com.elberex.events.services.EventsProvider
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import javax.inject.Inject

class EventsInteractor @Inject constructor(
    private val eventsApi: EventsApiService,
    private val eventsProvider: EventsProvider,
    private val eventsModuleStorage: EventsModuleStorage,
    private val eventsIsNewProvider: EventsIsNewProvider,
    private var contextInteractor: EventsContextInteractorService,
) : Interactor() {

    /**
     * Resolved from the application assembly when the interactor is built, not through the
     * injected constructor.
     */
    private val favoritesService =
        BaseApp.getApplication().getAssembly().getInstance(FavoritesService::class.java)

    fun events(scope: String? = null, filters: List<Int>? = null,
               offset: Int? = null, textQuery : String? = null) : Single<EventsResponse> {
        return eventsApi.events(scope, filters, offset, textQuery)
                .map {
                    // Server order is kept until the sort below.
                    var events = it.success.events.mapNotNull { event ->
                        if (event.name.isNullOrEmpty() || event.description.isNullOrEmpty()) null
                        else event
                    }.toMutableList()
                    // Lists of zero or one event are left as they are.
                    if (events.size > 1) {
                        events = events.sortedBy { event -> event.startDate }.toMutableList()
                    }
                    EventsResponse(events = events, meta = it.success.meta)
                }
                // On request failure, fall back to cached events and count the new ones locally
                .onErrorReturn {
                    // The cache is looked up by the same filters; a null result gives an empty
                    // list with a count of 0.
                    val cachedEvents = eventsProvider.getList(filters)
                    var newCount = 0
                    var events = mutableListOf<EventDto>()
                    if(cachedEvents != null){
                        val newEventIds = eventsIsNewProvider.list.map { it.id }
                        cachedEvents.forEach { event ->
                            event.isNew = if (newEventIds.contains(event.id)) 0 else event.isNew
                            // Dated events count under "events" and undated ones (startDate 0)
                            // under "plans"; any other scope leaves the count at 0.
                            if ((scope == "events" && event.startDate != 0L
                                || scope == "plans" && event.startDate == 0L) && event.isNew == 1) newCount++
                        }
                        events = cachedEvents.sortedBy { it.startDate }.toMutableList()
                    }
                    EventsResponse(events,
                            MetaOffsetDto(PaginationOffsetDto.getInstance(), newCount))
                }
                .doOnSuccess {
                    // Runs for both the API result and the fallback, so cached events are re-added
                    // too; other scopes update no counter.
                    eventsProvider.addList(it.events)
                    when (scope) {
                        "events" -> eventsModuleStorage.countNewEvents = it.meta.newsCount
                        "plans" -> eventsModuleStorage.countNewPlans = it.meta.newsCount
                    }
                }
    }

    fun isOnline() = contextInteractor.isOnline()

    fun join(id: Int, isNew: Boolean, scope: String): Single<BaseElberexBean<EventResponse, Any>> {
        // The join request is sent only after dropNewIfNeeded emits.
        return dropNewIfNeeded(id, isNew, scope).flatMap { eventsApi.join(id) }
                .doOnSuccess { eventsProvider.addObject(it.success.event) }
    }

    fun leave(id: Int, isNew: Boolean, scope: String): Single<BaseElberexBean<EventResponse, Any>> {
        return dropNewIfNeeded(id, isNew, scope).flatMap { eventsApi.leave(id) }
                .doOnSuccess { eventsProvider.addObject(it.success.event) }
    }

    fun addEventToCalendar(currentEvent: EventDto): Single<String> {
        val configModule = getModuleConfiguration()
        // Single.just runs the calendar insert as soon as this method is called, not on
        // subscription.
        return Single.just(eventsProvider.addEventToCalendar(configModule.id, currentEvent))
    }

    fun dropNewIfNeeded(id: Int, isNew: Boolean, scope: String): Single<Boolean> {
        return if (isNew){
            // This work runs on each subscription.
            Single.create { emitter ->
                eventsProvider.dropIsNew(id)
                when (scope) {
                    "events" -> eventsModuleStorage.decrementCountNewEvents()
                    "plans" -> eventsModuleStorage.decrementCountNewPlans()
                }
                // Queued before sending, so the request also carries ids left over from earlier
                // unanswered calls.
                eventsIsNewProvider.addObject(EventIsNew(id))
                // Pending ids are cleared locally only once the server has accepted them
                eventsApi.dropIsNew(eventsIsNewProvider.list.map { it.id })
                        .subscribe{success, _ ->
                            success?.run { eventsIsNewProvider.deleteAll() }
                        }
                // Emits true without waiting for the server, so callers go on even if that request
                // fails.
                emitter.onSuccess(true)
            }
        }
        else Single.just(true)
    }

    /**
     * Example: with now at 1000 s and registerEndDate at 1000, the result is false.
     */
    fun shouldAndCanSighUp(event: EventDto) =
            event.userStatus == 0 && event.isLimitReached != 1 &&
                    System.currentTimeMillis()/1000 < event.registerEndDate

    suspend fun setFavorite(event: EventDto) {
        favoritesService.updateFavorite(eventsFavorite(event))
    }
}
