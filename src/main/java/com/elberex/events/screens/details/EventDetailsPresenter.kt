/*
 * Shows one event's details and handles the user's actions on it. Loading runs through reloadData,
 * which gets the event and its video conference configuration online, or the event alone from
 * cache offline. When the base class reports the data loaded, onDataLoaded renders the event
 * through refresh. currentEvent, zoomConfig and zoomLink are shared by loading, rendering and the
 * click handlers. Join, leave and favorite actions update the event and post EventUpdateListEvent
 * on the bus, to which this presenter listens only between showed and hided.
 */
package com.elberex.events.screens.details

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.moduleConfiguration
import com.elberex.core.toBoolean
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.PdfSettings
import com.elberex.core.data.api.PdfSettingsBean
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.services.CodeException
import com.elberex.core.services.events.ConfigurationZoom
import com.elberex.core.services.events.EventDto
import com.elberex.core.services.repository.runCoroutine
import com.elberex.events.EventsRouter
import com.elberex.events.deeplinks.EventCategory
import com.elberex.events.deeplinks.EventsFormatter
import com.elberex.events.deeplinks.EventsFormatterArguments
import com.elberex.events.screens.events.EventsScreenResultArguments
import com.elberex.events.services.EventUnSelectEvent
import com.elberex.events.services.EventUpdateListEvent
import com.elberex.events.services.EventsAnalyticService
import com.elberex.events.services.EventsUpdateBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

/**
 * Injected with the bus it posts to and listens on, the analytics sender, and a tablet flag that
 * decides whether unselect events clear the list.
 */
class EventDetailsPresenter @Inject constructor(private val eventsBus: EventsUpdateBus,
                                                private val analyticService: EventsAnalyticService,
                                                @IsTablet private val isTablet: Boolean) :

    BaseDetailsPresenter<EventsRouter,
            EventDetailsView,
            EventDetailsInteractor,
            EventDetailsArguments>(),

    AppEventListener, CoroutineScope {

    /**
     * Each read combines the main dispatcher with a new Job, so coroutines launched here start on
     * the main thread and share no parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()


    /**
     * Event on screen. Null means not loaded, which loadData reports to the base class. It is set
     * by reloads and by successful join, leave and sign-up calls.
     */
    private var currentEvent: EventDto? = null
    /**
     * Conference data from the last online reload. isHost == 1 makes refresh and onZoomLinkClick
     * treat the user as the host.
     */
    private var zoomConfig: ConfigurationZoom? = null
    /**
     * URL copied from zoomConfig and passed to the adapter conversion in refresh.
     */
    private var zoomLink: String? = null

    override fun reloadData() {
        arguments?.let { args ->
            if (interactor.isConnected) {
                launch(coroutineContext) {
                    try {
                        // The configuration request shares the try block with the event request,
                        // so a thrown failure here also skips the event request and leaves
                        // currentEvent unchanged.
                        withContext(Dispatchers.IO) { configResponse(args) }.also { response ->
                            response.success?.let { responseZoom ->
                                zoomConfig = responseZoom.configuration
                                zoomLink = zoomConfig?.url
                            }
                            response.error
                        }
                        currentEvent = withContext(Dispatchers.IO) { eventResponse(args) }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                    // Placed after the try/catch, so the base reload continues even when a request
                    // failed, possibly with currentEvent still null.
                    super.reloadData()
                }
            } else {
                // The offline path leaves zoomConfig and zoomLink as they were. super.reloadData
                // runs only in the completion callback, so a cache error skips the base reload.
                interactor.getEventFromCache(args.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        currentEvent = it
                    }, {
                        it.printStackTrace()
                    }, {
                        super.reloadData()
                    })
            }
        }
    }

    /**
     * The base class treats a non-null event as loaded data.
     */
    override fun loadData() = currentEvent != null

    override fun needReload() {
        super.needReload()
        // Cleared after the base reset, so the next loadData returns false and a fresh fetch is
        // needed.
        currentEvent = null
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        // Nothing is rendered if loading left no event.
        currentEvent?.let { refresh(it) }
    }

    override fun receiveData() {
        // No extra receive step; the data is already stored by reloadData.
        onReceiveSuccess()
    }

    override fun showed() {
        super.showed()
        // Registered only while shown, so bus events posted while hidden never reach onEvent.
        eventsBus.apply { addListener(this@EventDetailsPresenter) }
    }

    override fun hided() {
        super.hided()
        eventsBus.apply { removeListener(this@EventDetailsPresenter) }
    }

    override fun onEvent(appEvent: AppEvent) {
        when (appEvent) {
            is EventUpdateListEvent -> {
                // Updates with refreshView false do not redraw this screen.
                if (appEvent.refreshView) {
                    refresh(appEvent.event)
                }
            }
            is EventUnSelectEvent -> if(isTablet) setNotSelected()
        }
    }

    /**
     * Before the screen is constructed, only the arguments are stored. Afterwards, new arguments
     * drop the old event and start a reload.
     */
    override fun setArguments(argss: EventDetailsArguments) {
        super.setArguments(argss)
        if (screen.isConstructed) {
            needReload()
            reloadData()
        }
    }

    private fun setNotSelected() {
        // An empty list clears the details pane for the unselected event.
        view.setItems(emptyList())
    }

    fun refresh(dto: EventDto) {
        // The calendar action is only enabled here, never disabled, so it stays on for later
        // events.
        if (interactor.canAddToCalendar(dto)) {
            view.enableCalendar()
        }
        if (dto.isFavorite.toBoolean()) {
            view.setIsFavoriteActive()
        } else {
            view.setIsFavoriteInactive()
        }
        // The host flag is true only when zoomConfig exists and isHost is 1, so offline or without
        // configuration it is false.
        view.setItems(interactor.convertEventToAdapter(dto, zoomConfig?.isHost == 1, zoomLink))
    }

    /**
     * On success, the returned event replaces currentEvent and goes out on the bus with
     * refreshView true. A CodeException is shown as an EventException built from its code.
     */
    fun onSignOffClick(id: Int) {
        analyticService.sendCancelParticipationClickEvent()
        addDisposable(interactor.leave(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.fadeInProgress() }
            .doFinally { view.fadeOutProgress() }
            .subscribe { dto, throwable ->
                if (throwable != null) {
                    when (throwable) {
                        is CodeException -> view.showError(EventException(throwable.code))

                        else -> view.showError(throwable)
                    }
                } else {
                    currentEvent = dto
                    eventsBus.fireEventOnUiThread(EventUpdateListEvent(dto, true))
                }
            })
    }

    /**
     * Works like onSignOffClick but also shows a success message, only when neither confirmVisit
     * nor withoutDate is 1. For example, confirmVisit 1 shows no message.
     */
    fun onSignUpClick(id: Int) {
        analyticService.sendParticipateClickEvent()
        addDisposable(interactor.join(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.fadeInProgress() }
            .doFinally { view.fadeOutProgress() }
            .subscribe { dto, throwable ->
                if (throwable != null) {
                    when (throwable) {
                        is CodeException -> view.showError(EventException(throwable.code))

                        else -> view.showError(throwable)
                    }
                } else {
                    currentEvent = dto
                    eventsBus.fireEventOnUiThread(EventUpdateListEvent(dto, true))
                    if (dto.confirmVisit != 1 && dto.withoutDate != 1) {
                        // currentEvent was just set to dto, so this is the returned event's name.
                        view.showSuccessSignUp(currentEvent?.name)
                    }
                }
            })
    }

    /**
     * Unlike onSignUpClick, this does not show the success message; it stores the returned event
     * and the screen changes through the bus event.
     */
    fun onSignUpFromDiologClick(id: Int) {
        analyticService.sendParticipateClickEvent()
        addDisposable(interactor.join(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.fadeInProgress() }
            .doFinally { view.fadeOutProgress() }
            .subscribe { dto, throwable ->
                if (throwable != null) {
                    when (throwable) {
                        is CodeException -> view.showError(EventException(throwable.code))

                        else -> view.showError(throwable)
                    }
                } else {
                    currentEvent = dto
                    eventsBus.fireEventOnUiThread(EventUpdateListEvent(dto, true))
                }
            })
    }

    /**
     * Offline, an IOException error is shown and no screen opens. Online, the sharing permission
     * comes from the event's custom settings when present, otherwise from the module's default
     * settings.
     */
    fun onPdfClick(file: ApiFile) {
        analyticService.sendPdfOpenEvent()
        if (interactor.isConnected) {
            // The null check separates an absent setting from a false one, so an explicit event
            // value overrides the module default.
            val pdfSettingsBean = if (currentEvent?.customSettings?.allowPdfSharing != null) {
                PdfSettingsBean(currentEvent?.customSettings?.allowPdfSharing.toBoolean())
            } else {
                val configuration = moduleConfiguration
                val parser = BaseApp.getApplication().assembly.getInstance(
                    ModuleSettingsParser::class.java)
                // Default module settings are re-read as PdfSettings through their JSON form
                val settings: PdfSettings? = parser.gson.fromJson(
                    parser.gson.toJson(configuration.defaultSettings), PdfSettings::class.java)
                PdfSettingsBean(settings?.allowPdfSharing.toBoolean())
            }
            router.startPdfScreen(file, pdfSettingsBean)
        } else {
            view.showError(IOException())
        }
    }

    fun onAddToCalendarClick() {
        view.showAddToCalendarDialog(currentEvent?.name)
    }

    /**
     * Does nothing without a loaded event. The success message and the optional sign-up dialog
     * appear only when the emitted value is non-null.
     */
    fun addEventToCalendar() {
        analyticService.sendAddToCalendarClickEvent()
        val event = currentEvent ?: return
        addDisposable(interactor.addEventToCalendar(event)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.let {
                    view.showSuccesFullyAdded()
                    if (interactor.shouldAndCanSighUp(event)) {
                        view.showSignUpDialog(event)
                    }
                }
            }, { view.showError(it) }))
    }

    /**
     * A disabled button only shows a dialog. Otherwise the app keys and the stored conference
     * configuration go to the conference, so null fields are passed on as nulls.
     */
    fun onZoomLinkClick(isZoomButtonDisable: Boolean) {
        if (isZoomButtonDisable) {
            view.showNoEnterDialog()
        } else {
            val keysConfiguration = interactor.getConfigurationSettings()
            val videoConference = BaseApp.getApplication().assembly
                .getInstance(VideoConferenceProvider::class.java)
                .videoConference
            videoConference.setConferenceParams(hashMapOf(
                "app_key" to keysConfiguration?.key,
                "app_secret" to keysConfiguration?.secret,
                "meeting_id" to zoomConfig?.meetingId,
                "password" to zoomConfig?.password,
                "user_name" to zoomConfig?.userName,
                "user_id" to zoomConfig?.userId,
                "user_token" to zoomConfig?.userToken,
                "zoom_access_token" to zoomConfig?.zoomAccessToken
            ))
            // Progress appears on start and is hidden in onCompleted after the meeting call.
            runCoroutine {
                execute { asyncBlockCoroutine() }
                onStart { view.fadeInProgress() }
                onCompleted {
                    // Hosts start the meeting, others join it. Each path sends its own analytics
                    // event.
                    if (zoomConfig?.isHost == 1) {
                        analyticService.sendZoomOrganizerStartEvent()
                        videoConference.startMeeting()
                    } else {
                        videoConference.joinMeeting()
                        analyticService.sendZoomLinkClickEvent()
                    }
                    view.fadeOutProgress()
                }
            }
        }
    }

    /**
     * Toggles isFavorite between 1 and 0 on the shared event object and leaves other values
     * unchanged. The bus, message and icon then follow the resulting value.
     */
    fun onFavoriteClick() {
        val event = currentEvent ?: return
        if (event.isFavorite == 1) {
            event.isFavorite = 0
        } else if (event.isFavorite == 0){
            event.isFavorite = 1
        }
        eventsBus.fireEventOnUiThread(EventUpdateListEvent(event, true))
        if (event.isFavorite.toBoolean()) {
            view.showFavoriteAddedMessage()
            view.setIsFavoriteActive()
        } else {
            view.showFavoriteRemovedMessage()
            view.setIsFavoriteInactive()
        }
        // The view is already updated, and the save runs afterwards on IO without being awaited,
        // so its result never reaches the screen.
        launch(coroutineContext) { withContext(Dispatchers.IO) { saveFavorite(event) } }
    }

    fun onLinkClick(url: String) {
        router.openLink(url)
    }

    fun onShareClick() {
        // The web link is built from the module id, the SCHEDULED category and the event id from
        // the arguments.
        val link = EventsFormatter()
            .formatWebUrl(EventsFormatterArguments(
                moduleConfiguration.id,
                EventCategory.SCHEDULED,
                arguments.id))
        analyticService.sendShareClick()
        router.shareLink(link)
    }

    /**
     * With an event loaded, going back passes it to the caller as a result. With none, it falls
     * back to the base back handling.
     */
    override fun back(): Boolean {
        return currentEvent?.let {
            router.backWithResult(EventsScreenResultArguments(it))
        }
                ?: super.back()
    }

}
