/*
 * Loads events page by page through the interactor, keeps only dated events, orders them past
 * before future with a separator row ahead of each group, and hands the rows to the view. A full
 * load replaces the list; a scroll load merges into it. The filter lives in two boolean arrays:
 * tmpSelected is edited by the dialog, and selected is committed when a load is applied. Join,
 * leave and favorite changes are broadcast on eventsBus, and the presenter also listens there to
 * refresh rows. Query and filter are saved in state when the screen hides and restored when it
 * shows.
 */
package com.elberex.events.screens.events

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.getModuleConfiguration
import com.elberex.core.services.events.EventDto
import com.elberex.core.services.events.EventResponse
import com.elberex.core.toBoolean
import com.elberex.core.view.pagination.DirectionLoading
import com.elberex.core.view.pagination.OffsetPaginationListener
import com.elberex.core.view.pagination.PaginationData
import com.elberex.events.EventsRouter
import com.elberex.events.screens.home.DeeplinkEventsArguments
import com.elberex.events.services.EventUnSelectEvent
import com.elberex.events.services.EventUpdateListEvent
import com.elberex.events.services.EventsAnalyticService
import com.elberex.events.services.EventsUpdateBus
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.schedulers.Schedulers.io
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class EventsPresenter @Inject constructor(
        private val eventsBus: EventsUpdateBus,
        private val appEventBus: AppEventBus,
        private val analyticService: EventsAnalyticService
) : ListPresenter<EventsRouter,
        EventsAndroidView<EventsPresenter>,
        EventsInteractor,
        ScreenArguments>(),
        EventsClickListener, AppEventListener, OffsetPaginationListener, CoroutineScope {

    /**
     * Each read builds a fresh Main + Job(), so coroutines launched from here share no common job.
     */
    override val coroutineContext: CoroutineContext
        get() = Main + Job()

    /**
     * Null requests the first page. onScrollToOffset sets it, and both queryChanged and every load
     * response reset it to null.
     */
    var offset: Int? = null
    /**
     * Null means a full reload, which clears allEvents and calls setEvents. A direction means a
     * scroll load, which merges and calls updateEvents.
     */
    var directionLoading: DirectionLoading? = null
    /**
     * Makes sure the first-load scroll, either to the deeplinked event or to the future section,
     * happens only once.
     */
    private var scrolled: Boolean = false
    private var state: EventsClickListener.State? = null
    /**
     * Set by addToCalendarClick and by a successful join or leave. addEventToCalendar reads it and
     * throws if it was never set.
     */
    private lateinit var currentEvent: EventDto
    override var searchQuery: String = ""
    /**
     * There are five flags, and index i stands for filter id i + 1 in onFilterApplied. selected
     * holds the applied filter and tmpSelected holds pending dialog edits.
     */
    private var selected = booleanArrayOf(true, true, true, true, true)
    private var tmpSelected = booleanArrayOf(true, true, true, true, true)
    /**
     * performClickEventDetails sets it. setEvents and updateEvents look this id up to either
     * re-highlight the event or fire EventUnSelectEvent.
     */
    private var lastSelectedId = -1
    private var localIsFiltered: Boolean = false

    override fun onEvent(event: AppEvent) {
        when (event) {
            is EventUpdateListEvent -> view.refreshItem(PaginationData(2, event.event))
        }
    }

    /**
     * Written inside the load's map step, which runs on the io scheduler, and read from the main
     * thread, so every access is synchronized on the list.
     */
    private val allEvents: MutableList<EventDto> = mutableListOf()
    /**
     * Captured once when the presenter is built, so the past/future split uses the same instant
     * for every page.
     */
    private val now = Calendar.getInstance().time

    override fun isFiltered(): Boolean = localIsFiltered

    /**
     * The first load starts before the presenter subscribes to eventsBus.
     */
    override fun viewCreated() {
        super.viewCreated()
        onRefresh()
        eventsBus.addListener(this)
        analyticService.sendAllEventsOpenEvent()
    }

    override fun showed() {
        super.showed()
        // Restores the saved query and filter into the pending selection and the search field.
        state?.let {
            tmpSelected = it.filter
            searchQuery = it.searchQuery
            view.searchQuery = it.searchQuery
        }
    }

    override fun hided() {
        super.hided()
        // Saves the applied filter, not the pending one, together with the current query.
        state = EventsClickListener.State(
                searchQuery = searchQuery,
                filter = selected
        )
    }

    override fun destroy() {
        super.destroy()
        eventsBus.removeListener(this)
    }

    override fun onRefresh() {
        // Passes the stored query as is, without the three-character check that queryChanged
        // applies.
        onFilterApplied(searchQuery)
    }

    override fun onParticipateClick(position: Int, event: EventDto) {
        val single: Single<BaseElberexBean<EventResponse, Any>>
        // A userStatus of 0 means the user is not taking part yet, so the click joins. Any other
        // value leaves.
        if (event.userStatus == 0) {
            analyticService.sendParticipateClickEvent()
            single = interactor.join(event.id, event.isNew() == 1, "events")
        } else {
            analyticService.sendCancelParticipationClickEvent()
            single = interactor.leave(event.id, event.isNew() == 1, "events")
        }
        addDisposable(single
                .subscribeOn(io())
                .observeOn(mainThread())
                .doOnSubscribe { view.fadeInProgress() }
                .doFinally { view.fadeOutProgress() }
                .subscribe { eventResponse, throwable ->

                    if (event.isNew() == 1) {
                        // Fired on success and on failure alike whenever the event was new, so the
                        // module's new-item state is re-read.
                        appEventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(getModuleConfiguration(this).id))
                    }
                    if (throwable != null) {
                        view.showConnectionError()
                        // On failure, the event is still marked as not new locally, and the list
                        // is told to redraw it.
                        if (event.isNew() == 1) {
                            event.isNew = 0
                            eventsBus.fireEventOnUiThread(EventUpdateListEvent(event, false))
                        }
                    } else {
                        if (eventResponse.isError) {
                            view.parseError(eventResponse.error.code)
                        } else {
                            // Broadcasts the event returned by the server rather than the local
                            // copy.
                            eventsBus.fireEventOnUiThread(EventUpdateListEvent((eventResponse.success as EventResponse).event, false))

                            currentEvent = event
                            // The local event is not updated here, so userStatus still holds the
                            // value from before the click and 0 means the user just joined. The
                            // success dialog appears only when confirmVisit and withoutDate are
                            // both not 1.
                            if (event.userStatus == 0) {
                                if (event.confirmVisit != 1 && event.withoutDate != 1) {
                                    view.showSuccessSignUp(event.name)
                                }
                            }
                        }
                    }
                })
    }

    override fun onFavoriteClick(position: Int, event: EventDto) {
        // Toggles between 1 and 0 and leaves any other value untouched. The message reflects the
        // value that results.
        if (event.isFavorite() == 1) {
            event.setFavorite(0)
        } else if (event.isFavorite() == 0) {
            analyticService.sendAddToFavoriteEvent()
            event.setFavorite(1)
        }

        if (event.isFavorite().toBoolean()) view.showFavoriteAddedMessage()
        else view.showFavoriteRemovedMessage()
        // The row and the other listeners are updated before the server call, and the result of
        // setFavorite is not read.
        view.refreshItem(PaginationData(2, event))
        eventsBus.fireEventOnUiThread(EventUpdateListEvent(event, false))
        launch(coroutineContext) {
            withContext(IO) {
                interactor.setFavorite(event)
            }
        }
    }

    override fun participateFromDialog(position: Int, event: EventDto) {
        // Only joins. If the user already takes part, nothing happens, and unlike
        // onParticipateClick no success dialog is shown.
        if (event.userStatus == 0) {
            addDisposable(interactor.join(event.id, event.isNew() == 1, "events")
                    .subscribeOn(io())
                    .observeOn(mainThread())
                    .doOnSubscribe { view.fadeInProgress() }
                    .doFinally { view.fadeOutProgress() }
                    .subscribe { eventResponse, throwable ->
                        if (event.isNew() == 1) {
                            appEventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(getModuleConfiguration(this).id))
                        }
                        if (throwable != null) {
                            view.showConnectionError()
                            if (event.isNew() == 1) {
                                event.isNew = 0
                                eventsBus.fireEventOnUiThread(EventUpdateListEvent(event, false))
                            }
                        } else {
                            if (eventResponse.isError) {
                                view.parseError(eventResponse.error.code)
                            } else {
                                currentEvent = event

                                eventsBus.fireEventOnUiThread(EventUpdateListEvent((eventResponse.success as EventResponse).event, false))
                            }
                        }
                    })
        }
    }

    override fun queryChanged(query: String) {
        // A new query restarts from the first page as a full reload.
        directionLoading = null
        offset = null
        // Queries under three characters after trimming load without text. For example, "ab "
        // loads unfiltered by text.
        if (query.trim().length < 3) {
            onFilterApplied()
        } else {
            onFilterApplied(query)
        }
        searchQuery = query
    }

    private fun updateEvents(events: List<PaginationData<Any>>, direction: DirectionLoading) {
        // Searches the whole accumulated list, because the newly loaded page may not contain the
        // selected event.
        val stream = synchronized(allEvents) { allEvents.firstOrNull { it.id == lastSelectedId } }
        if (stream == null) {
            eventsBus.fireEventOnUiThread(EventUnSelectEvent())
        } else {
            eventsBus.fireEventOnUiThread(EventUpdateListEvent(stream, true))
        }
        view.updateEvents(events, direction)
    }

    private fun setEvents(events: List<PaginationData<Any>>) {
        // After a full reload the new rows are the whole list, so the search looks there and skips
        // separator rows.
        val stream = events.firstOrNull { it -> it.data is EventDto && (it.data as EventDto).id == lastSelectedId }
        if (stream == null) {
            eventsBus.fireEventOnUiThread(EventUnSelectEvent())
        } else if (stream.data is EventDto) {
            eventsBus.fireEventOnUiThread(EventUpdateListEvent(stream.data as EventDto, true))
        }
        view.setEvents(events)
    }

    override fun onExpanded() {
        analyticService.sendSearchClickEvent()
        view.hideElements()
        view.useSearchEmptyView()
    }

    override fun onCollapsed() {
        onFilterApplied()
        view.useMaterialsEmptyView()
    }

    override fun onSelect(position: Int, isSelected: Boolean) {
        // The position must be 0 to 4, otherwise the array access throws.
        tmpSelected[position] = isSelected
    }

    override fun onScrollToOffset(offset: Int, direction: DirectionLoading) {
        this.offset = offset
        this.directionLoading = direction
        // Loads the next page with the current query, applying the same three-character rule as
        // queryChanged.
        onFilterApplied(if (searchQuery.trim().length < 3) null else searchQuery)
    }

    override fun onFilterApplied(query: String?) {
        val tmpList = mutableListOf<Int>()
        // Collects filter ids from the pending flags. For example, [true,false,true,true,true]
        // gives [1,3,4,5].
        tmpSelected.forEachIndexed { index, b ->
            if (b) {
                tmpList.add(index + 1)
            }
        }
        // A partial selection of one to four ids is committed to selected and counts as filtered.
        // Selecting none or all five resets both arrays to all true. tmpList was built before the
        // reset, so selecting none still sends null filters.
        if ((!tmpList.isNullOrEmpty()) && (tmpList.size != 5)) {
            var temp = booleanArrayOf()
            for (i in tmpSelected) {
                temp += i
            }
            selected = temp
            localIsFiltered = true
        } else {
            localIsFiltered = false
            var temp = booleanArrayOf()
            for (i in tmpSelected) {
                temp += true
            }
            tmpSelected = temp
            temp = booleanArrayOf()
            for (i in tmpSelected) {
                temp += true
            }
            selected = temp
        }

        addDisposable(interactor.events(scope = "events", filters = if (tmpList.isEmpty()) null else tmpList, offset = offset, textQuery = query)
                .map {
                    // Past events come first, then future ones; each group is preceded by its separator
                    val events: List<EventDto> = it.events.filter { event -> event.withoutDate == 0 }
                    // endDate is multiplied by 1000 to compare with now in milliseconds. An event
                    // ending exactly at now falls into neither group and is dropped.
                    val past: List<EventDto> = events.filter { event -> event.endDate * 1000 < now.time }
                    val future: List<EventDto> = events.filter { event -> event.endDate * 1000 > now.time }
                    val sortedEvents: List<EventDto> = past + future
                    synchronized(allEvents) {
                        if (directionLoading == null) {
                            allEvents.clear()
                        } else {
                            // On a scroll load, entries equal to the incoming ones are removed
                            // before appending, so a re-fetched event is not listed twice.
                            allEvents.removeAll(sortedEvents)
                        }
                        allEvents.addAll(sortedEvents)
                    }
                    val result: MutableList<Any> = mutableListOf()
                    result.addAll(sortedEvents)
                    // The Future separator is inserted first. Past events precede it, so passIndex
                    // stays 0. For example, 2 past and 3 future give [Past,p,p,Future,f,f,f], and
                    // futurePosition is 3, the index of the Future separator.
                    val futureIndex: Int = sortedEvents.indexOfFirst { event -> event.endDate * 1000 > now.time }
                    if (futureIndex >= 0) {
                        // Set inside map, which runs on the io scheduler.
                        view.futurePosition = futureIndex + 1
                        result.add(futureIndex, Separator.Future)
                    }
                    val passIndex: Int = sortedEvents.indexOfFirst { event -> event.endDate * 1000 < now.time }
                    if (passIndex >= 0) {
                        result.add(passIndex, Separator.Past)
                    }
                    val paginatedEvents: List<PaginationData<Any>> = result.map { item ->
                        PaginationData(
                                type = if (item is Separator) 1 else 2,
                                data = item
                        )
                    }
                    Pair(paginatedEvents, it.meta)
                }
                .subscribeOn(io())
                .observeOn(mainThread())
                .doOnSubscribe {
                    view.hideElements()
                }
                .subscribe { pair, throwable ->
                    this.offset = null

                    // Fired after every load response, whether it succeeded or failed.
                    appEventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(getModuleConfiguration(this).id))

                    invalidateMenu()

                    if (throwable == null) {
                        view.showElements()
                        view.updatePagination(pair.second.pagination)
                        if (directionLoading == null) {
                            // Only type-2 rows are counted, so separators do not shift the offset.
                            view.setOffset(pair.second.pagination.offset, pair.first.count { it.type == 2 })
                            setEvents(pair.first.toMutableList())
                            // On the first load, a deeplink scrolls to and opens its event.
                            // Otherwise the view jumps to the future section only on the first
                            // load.
                            if (arguments is DeeplinkEventsArguments && !scrolled) {
                                scrolled = true
                                view.scrollToEvent((arguments as DeeplinkEventsArguments).id)
                                performClickEventDetails((arguments as DeeplinkEventsArguments).id)
                            } else if (!scrolled) {
                                scrolled = true
                                view.scrollToFuture()
                            }
                            view.updateLoading()
                        } else {
                            // The TOP_LOADING fallback applies only if directionLoading is null
                            // here.
                            view.updateOffsetByDirection(pair.second.pagination.offset, pair.first.count { it.type == 2 }, directionLoading
                                    ?: DirectionLoading.TOP_LOADING)
                            val events = pair.first.toMutableList()
                            updateEvents(events, directionLoading ?: DirectionLoading.TOP_LOADING)
                        }
                        // The menu is hidden only when the filter is at its default and nothing
                        // was loaded. An empty filtered result keeps the menu so the filter can be
                        // changed.
                        if (isDefaultValueFilter() && pair.first.isEmpty()) {
                            view.hideMenu()
                        } else {
                            view.showMenu()
                        }
                    } else {
                        // On error the list is emptied and the menu hidden.
                        view.hideMenu()
                        setEvents(mutableListOf())
                        view.showConnectionError()
                    }
                    // Cleared after every response, so the next load is a full reload unless a
                    // scroll sets a direction again.
                    directionLoading = null
                }
        )
        // Checked right after subscribing, independent of how the load ends.
        if (!interactor.isOnline()) {
            view.showToastNetworkError()
        }
    }

    /**
     * True when all five flags are set.
     */
    private fun isDefaultValueFilter(): Boolean = tmpSelected.indexOf(false) == -1

    override fun onEventClick(eventDto: EventDto) {

        analyticService.sendEventOpenEvent()

        addDisposable(interactor.dropNewIfNeeded(eventDto.id, eventDto.isNew() == 1, "events")
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe { _, throwable ->
                    if (throwable == null) {
                        if (eventDto.isNew() == 1) {
                            appEventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(getModuleConfiguration(this).id))
                        }
                    } else {
                        throwable.printStackTrace()
                    }
                    // The details screen opens whether dropping the new flag succeeded or failed.
                    router.startDetailsScreen(eventDto.id)
                })
    }

    override fun onFilterClick() {
        analyticService.sendFilterClickEvent()
        // Copies selected into a fresh array, so edits made in the dialog don't change the applied
        // filter until a load commits them.
        var temp = booleanArrayOf()
        for (i in selected) {
            temp += i
        }
        tmpSelected = temp
        view.showFilterDialog(tmpSelected)
    }

    /**
     * Called from the deeplink path. If the id is not among the loaded events, the row is
     * refreshed but no details screen opens.
     */
    private fun performClickEventDetails(id: Int) {
        lastSelectedId = id
        view.refreshItemById(lastSelectedId)
        synchronized(allEvents) { allEvents.firstOrNull { it.id == id } }?.apply { onEventClick(this) }
    }

    override fun addToCalendarClick(position: Int, actualData: EventDto, showSignUpDialog: Boolean) {
        // Stores the event so that addEventToCalendar, called after the dialog, knows which event
        // to add.
        currentEvent = actualData
        view.showAddToCalendarDialog(position, actualData.name, showSignUpDialog)
    }

    override fun addEventToCalendar(position: Int, showSignUpDialog: Boolean) {
        addDisposable(interactor.addEventToCalendar(currentEvent)
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe({
                    // Nothing is shown for a null result. Errors are only printed.
                    if (it != null) {
                        view.showSuccessFullyAdded()
                        // The sign-up dialog follows only when the caller asked for it and the
                        // interactor allows signing up.
                        if (interactor.shouldAndCanSighUp(currentEvent) && showSignUpDialog) {
                            view.showSignUpDialog(position, currentEvent)
                        }
                    }
                }, { throwable -> throwable.printStackTrace() }))
    }

    override fun getState(): EventsClickListener.State? = state

    override fun setState(state: EventsClickListener.State) {
        this.state = state
    }

    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)
        // A details screen result carrying an event redraws that event's row.
        if (arguments is EventsScreenResultArguments) {
            view.refreshItem(PaginationData(2, arguments.event))
        }
    }

    override fun invalidateMenu() {
        // Reflects localIsFiltered, which is set by the last onFilterApplied call.
        if (isFiltered()) {
            view.setFilterActivated()
        } else {
            view.setFilterDefault()
        }
    }
}
