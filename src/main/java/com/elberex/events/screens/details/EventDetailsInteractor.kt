/*
 * Supplies the event details screen with data and actions. Loading goes to the API when online and
 * to the local events store otherwise. Each loaded event has its new flag cleared and recorded
 * through the is-new provider, and API results are written back to the store.
 * convertEventToAdapter turns an event into the section objects the details adapter shows, while
 * join and leave send registration changes and save the returned event with the cached rating
 * fields kept. Time checks compare event fields in seconds against the device clock.
 */
package com.elberex.events.screens.details

import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.getModuleConfiguration
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.services.CodeException
import com.elberex.core.services.events.EventDto
import com.elberex.core.services.events.EventsApiService
import com.elberex.core.services.events.ZoomConfigResponse
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.eventsFavorite
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.events.EventModuleSettings
import com.elberex.events.services.EventIsNew
import com.elberex.events.services.EventsContextInteractorServiceInterface
import com.elberex.events.services.EventsIsNewProvider
import com.elberex.events.services.EventsProvider
import com.elberex.events.services.sync.EventsStateHandler
import com.elberex.screens.types.base.interactor.Interactor

import io.reactivex.Observable
import io.reactivex.Single

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EventDetailsInteractor @Inject constructor(
        private val eventsApi: EventsApiService,
        private val eventsProvider: EventsProvider,
        private val contextInteractor: EventsContextInteractorServiceInterface,
        private val isNewProvider: EventsIsNewProvider,
        private val networkStateProvider: NetworkStateProvider,
        private val stateHandler: EventsStateHandler,
) : Interactor() {

    /**
     * Looked up once from the app's assembly when the interactor is built, rather than injected.
     */
    private val favoritesService = BaseApp.application.assembly.getInstance(FavoritesService::class.java)

    fun getConfigurationSettings(): EventModuleSettings {
        val configuration = this.getModuleConfiguration()
        val moduleSettingsParser = BaseApp.application.assembly.getInstance(ModuleSettingsParser::class.java)
        val map: Map<String, Any> = configuration.defaultSettings.orEmpty()

        // Round-trips the map through JSON so Gson can fill EventModuleSettings. Null default
        // settings become an empty map, so no field is set from the configuration.
        return moduleSettingsParser.gson.fromJson(
            moduleSettingsParser.gson.toJson(map),
            EventModuleSettings::class.java,
        )
    }

    fun getEvent(id: Int): Observable<EventDto> {
        // Emits one event and completes, or passes on the error. The API path keeps only the first
        // event of the response and stores it before the new-flag handling below.
        return Observable.create<EventDto> { emitter ->
            val fact = if (networkStateProvider.isConnected()) {
                eventsApi.getEvents(id).map {
                    val success = it.success
                    val event = success.events.first()
                    eventsProvider.addObject(event)
                    event
                }
            } else {
                eventsProvider.getSingle(id)
            }

            fact
                    .map {
                        // Clearing the flag on the object and recording the id marks the event as
                        // read once it is opened. sendIsNew is called even when the flag was
                        // already 0.
                        if (it.isNew == 1) {
                            it.isNew = 0
                            isNewProvider.addObject(EventIsNew(it.id))
                        }
                        stateHandler.sendIsNew()
                        it
                    }.subscribe(
                            { event, error ->
                                error?.let { emitter.onError(it) }
                                event?.let {
                                    emitter.onNext(it)
                                    emitter.onComplete()
                                }
                            }
                    )
        }
    }

    fun getEventFromCache(id: Int): Observable<EventDto> {
        // Unlike getEvent, a cache failure ends the stream with onComplete and no item, so
        // subscribers see an empty result rather than an error. This path also never calls
        // sendIsNew.
        return Observable.create<EventDto> { emitter ->
            eventsProvider.getSingle(id)
                    .map {
                        if (it.isNew == 1) {
                            it.isNew = 0
                            isNewProvider.addObject(EventIsNew(it.id))
                        }
                        it
                    }
                    .subscribe(
                            { event, error ->
                                error?.let { emitter.onComplete() }
                                event?.let {
                                    emitter.onNext(it)
                                    emitter.onComplete()
                                }
                            }
                    )
        }
    }

    suspend fun getEventFromNetwork(id: Int): EventDto? {
        // The request and the pick of the first event run on the IO dispatcher. A null success
        // part or events list yields null, while an empty events list makes first() throw.
        val event = withContext(Dispatchers.IO) {
            val response = eventsApi.getEventsSuspend(id)
            val success = response.success
            success?.events?.first()
        }
        eventsProvider.addObject(event)
        if (event?.isNew == 1) {
            event.isNew = 0
            isNewProvider.addObject(EventIsNew(event.id))
        }
        stateHandler.sendIsNew()
        return event
    }

    fun convertEventToAdapter(event: EventDto, isHost: Boolean, zoomLink: String?): List<Any> {
        val items = mutableListOf<Any>()
        // In seconds, to match the event's date fields used below.
        val currentTime = System.currentTimeMillis() / 1000
        val isZoomShare = BaseApp.application.assembly.getInstance(VideoConferenceProvider::class.java).videoConference.name == "Zoom"

        // Points are shown only for rated events, and missing values count as 0.
        val points = if (event.isRating == 1) {
            TitleItem.Points(event.points ?: 0, event.maxPoints ?: 0)
        } else null
        items.add(
            TitleItem(
                event.name.orEmpty(),
                if (event.withoutDate == 1) {
                    0L
                } else {
                    event.startDate
                },
                event.visitType == 1,
                event.type,
                if (event.type == 3 && zoomLink != null) {
                    zoomLink
                } else {
                    event.url
                },
                event.id,
                event.userStatus,
                event.registerEndDate,
                (event.withoutDate == 0 && event.registerEndDate in 1..currentTime || event.isLimitReached == 1) && (event.withoutDate == 1 || event.endDate > currentTime),
                event.confirmVisit == 1,
                event.address,
                event.trainerName,
                event.trainerOrganization,
                event.adminComment,
                if (event.withoutDate != 1) {
                    event.endDate
                } else {
                    0L
                },
                isHost = isHost,
                hasZoomSdk = isZoomShare,
                zoomLink = zoomLink,
                points = points
            )
        )
        event.description?.takeIf { it.isNotEmpty() }?.let {
            items.add(DescriptionItem(it))
        }
        // A materials section is added only when there is a non-empty pdf; otherwise the section
        // is left out entirely.
        event.materials?.let { materials ->
            val childItems = mutableListOf<MaterialsItem.Companion.MaterialItem>()
            materials.pdf?.takeIf { !it.isEmpty() }?.let {
                childItems.add(MaterialPdfItem(it))
            }
            if (childItems.size > 0) {
                items.add(MaterialsItem(childItems))
            }
        }
        event.schedule?.takeIf { it.isNotEmpty() }?.let {
            items.add(TimetableItem(it))
        }
        // The order here is the order on screen: the title first, then description, materials and
        // timetable when present.
        return items
    }

    /**
     * An error body becomes a CodeException in the Single. On success, the backend event is stored
     * with the cached points, maxPoints and isRating copied over, so the rating shown stays as it
     * was before joining.
     */
    fun join(id: Int): Single<EventDto> = eventsApi.join(id).map { response ->
        if (response.error != null) {
            throw CodeException(response.error.code, response.error.message)
        } else {
            val eventFromBackend = response.success.event
            val eventFromCache = eventsProvider.getObject(id)
            eventFromBackend.points = eventFromCache.points
            eventFromBackend.maxPoints = eventFromCache.maxPoints
            eventFromBackend.isRating = eventFromCache.isRating
            eventsProvider.addObject(eventFromBackend)
            eventFromBackend
        }
    }

    /**
     * Works the same as join, for leaving the event, and also keeps the cached rating fields.
     */
    fun leave(id: Int): Single<EventDto> = eventsApi.leave(id).map { response ->
        if (response.error != null) {
            throw CodeException(response.error.code, response.error.message)
        } else {
            val eventFromBackend = response.success.event
            val eventFromCache = eventsProvider.getObject(id)
            eventFromBackend.points = eventFromCache.points
            eventFromBackend.maxPoints = eventFromCache.maxPoints
            eventFromBackend.isRating = eventFromCache.isRating
            eventsProvider.addObject(eventFromBackend)
            eventFromBackend
        }
    }

    val isConnected: Boolean get() = contextInteractor.isOnline()

    fun canAddToCalendar(event: EventDto): Boolean {
        val currentTime = System.currentTimeMillis()
        // endDate is in seconds and is scaled to milliseconds. An event ending exactly now still
        // counts, and undated events can never be added.
        return event.endDate * 1000L >= currentTime && event.withoutDate != 1
    }

    /**
     * Single.just takes an already computed value, so the calendar write runs when this method is
     * called, not when the Single is subscribed.
     */
    fun addEventToCalendar(currentEvent: EventDto): Single<String> = Single.just(
        eventsProvider.addEventToCalendar(
            getModuleConfiguration().id,
            currentEvent,
        )
    )

    /**
     * True only for a user with status 0 and no reached limit, where there is either no deadline
     * (registerEndDate 0) or a deadline still in the future, compared in seconds.
     */
    fun shouldAndCanSighUp(event: EventDto): Boolean =
        event.userStatus == 0 && event.isLimitReached != 1 && (event.registerEndDate == 0L || System.currentTimeMillis() / 1000 < event.registerEndDate)

    suspend fun getZoomConfig(id: Int): BaseElberexBean<ZoomConfigResponse, Any> {
        return eventsApi.getZoomConfig(id)
    }

    suspend fun setFavorite(event: EventDto) {
        favoritesService.updateFavorite(event.eventsFavorite())
    }
}
