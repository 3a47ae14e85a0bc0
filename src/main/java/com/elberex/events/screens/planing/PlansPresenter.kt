/*
 * Drives the plans list: every load goes through onFilterApplied, which sends the scope "plans",
 * the checked filter codes, an optional page offset and the search text to the interactor, then
 * replaces the rows or adds a page in the scroll direction. Filter edits collect in pending and
 * only become selected at the next load; hided and showed carry the search text and filter over in
 * a State. Sign-up, sign-off and favorite changes go out on the events bus, and this presenter, a
 * listener from viewCreated to destroy, refreshes the changed row from it.
 */
package com.elberex.events.screens.planing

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
import com.elberex.events.screens.events.EventsAndroidView
import com.elberex.events.screens.events.EventsClickListener
import com.elberex.events.screens.events.EventsInteractor
import com.elberex.events.screens.events.EventsScreenResultArguments
import com.elberex.events.services.EventUpdateListEvent
import com.elberex.events.services.EventsAnalyticService
import com.elberex.events.services.EventsUpdateBus
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.schedulers.Schedulers.io
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The plans tab: the events without dates of scope "plans", paged by offset, with search (3
 * characters or more), the same filter as the events, sign-up and sign-off and favorites. Plans
 * have no dates, so they can't go to the calendar.
 */
class PlansPresenter @Inject constructor(
    private val eventsBus: EventsUpdateBus,
    private val appEventBus: AppEventBus,
    private val analyticService: EventsAnalyticService
) : ListPresenter<EventsRouter, EventsAndroidView<PlansPresenter>, EventsInteractor, ScreenArguments>(),
    EventsClickListener, AppEventListener, OffsetPaginationListener {

    override var searchQuery: String = ""
    /**
     * Saved in hided and applied in showed; setState lets a rebuilt tab start from another
     * presenter's state.
     */
    private var state: EventsClickListener.State? = null
    /**
     * The options of the last load; all true means no filter.
     */
    private var selected = BooleanArray(FILTERS) { true }
    /**
     * The options being edited in the dialog or restored by showed; copied into selected when a
     * load starts.
     */
    private var pending = BooleanArray(FILTERS) { true }
    /**
     * Set only by onScrollToOffset for the next load and cleared when its response arrives; null
     * means a fresh load from the top.
     */
    private var direction: DirectionLoading? = null
    private var offset: Int? = null

    override fun viewCreated() {
        super.viewCreated()
        // Registered before the first load, so updates fired while it runs already refresh rows;
        // removed in destroy.
        eventsBus.addListener(this)
        onRefresh()
    }

    override fun showed() {
        super.showed()
        // The restored filter lands in pending and takes effect at the next load; the search text
        // is also put back into the search field.
        state?.let {
            pending = it.filter.copyOf()
            searchQuery = it.searchQuery
            view.searchQuery = it.searchQuery
        }
    }

    override fun hided() {
        super.hided()
        // A copy, so later changes to selected do not alter the saved state.
        state = EventsClickListener.State(searchQuery, selected.copyOf())
    }

    override fun destroy() {
        super.destroy()
        eventsBus.removeListener(this)
    }

    override fun onEvent(event: AppEvent) {
        // Any update refreshes the event's row, whatever its refreshView says.
        if (event is EventUpdateListEvent) view.refreshItem(PaginationData(TYPE_EVENT, event.event))
    }

    override fun onRefresh() {
        // Clearing offset and direction makes the response replace the whole list.
        offset = null
        direction = null
        // Text shorter than MIN_QUERY after trimming is not sent: "ab " gives null and the full
        // list, while " abc" is sent untrimmed.
        onFilterApplied(searchQuery.takeIf { it.trim().length >= MIN_QUERY })
    }

    override fun onScrollToOffset(offset: Int, direction: DirectionLoading) {
        // Stored for onFilterApplied to read; both are cleared again when the response arrives.
        this.offset = offset
        this.direction = direction
        onFilterApplied(searchQuery.takeIf { it.trim().length >= MIN_QUERY })
    }

    override fun onFilterApplied(query: String?) {
        // An empty choice would match nothing, so unchecking every option resets all of them to
        // checked.
        if (pending.none { it }) pending = BooleanArray(FILTERS) { true }
        selected = pending.copyOf()
        // Flag i is sent as code i + 1, so [true, false, true, true, true] sends [1, 3, 4, 5];
        // with all five checked the list is null and no filter is sent.
        val filters = selected.indices.filter { selected[it] }.map { it + 1 }.takeIf { it.size < FILTERS }
        // Captured now, because a later scroll or refresh may change direction before this
        // response arrives.
        val loadDirection = direction
        addDisposable(interactor.events("plans", filters, offset, query)
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribe { response, throwable ->
                offset = null
                direction = null
                // Fired after every response, failed or not, with this module's id, so listeners
                // recheck the module's new marks.
                appEventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(getModuleConfiguration(this).id))
                // The filter icon follows selected, which this load has just set.
                invalidateMenu()
                if (throwable != null) {
                    // A failed fresh load empties the list; a failed page load keeps the rows
                    // already shown.
                    if (loadDirection == null) view.setEvents(emptyList())
                    view.showConnectionError()
                    return@subscribe
                }
                // Only events with withoutDate 1 become rows; the counts passed below are of these
                // rows, not of the whole response.
                val rows = response.events.filter { it.withoutDate == 1 }.map { PaginationData(TYPE_EVENT, it) }
                view.showElements()
                view.updatePagination(response.meta.pagination)
                // A fresh load sets the offset and replaces the rows; a page load moves the offset
                // in its direction and adds the rows on that side.
                if (loadDirection == null) {
                    view.setOffset(response.meta.pagination.offset, rows.size)
                    view.setEvents(rows)
                } else {
                    view.updateOffsetByDirection(response.meta.pagination.offset, rows.size, loadDirection)
                    view.updateEvents(rows, loadDirection)
                }
            })
        // Checked after the request is sent, so the toast shows at once while the request still
        // runs and may also end in the connection error.
        if (!interactor.isOnline()) view.showToastNetworkError()
    }

    override fun onEventClick(eventDto: EventDto) {
        analyticService.sendEventOpenEvent()
        // The server is told the event was seen only when it was new. Details open when this ends,
        // on success or failure alike, and the module's new marks are rechecked only if the event
        // was new.
        addDisposable(interactor.dropNewIfNeeded(eventDto.id, eventDto.isNew() == 1, "plans")
            .subscribeOn(io())
            .observeOn(mainThread())
            .subscribe { _, _ ->
                if (eventDto.isNew() == 1) appEventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(getModuleConfiguration(this).id))
                router.startDetailsScreen(eventDto.id)
            })
    }

    override fun onParticipateClick(position: Int, event: EventDto) {
        // User status 0 means not signed up, so the click signs up; any other status signs off.
        // The analytic event is sent before the request.
        val call: Single<BaseElberexBean<EventResponse, Any>> = if (event.userStatus == 0) {
            analyticService.sendParticipateClickEvent()
            interactor.join(event.id, event.isNew() == 1, "plans")
        } else {
            analyticService.sendCancelParticipationClickEvent()
            interactor.leave(event.id, event.isNew() == 1, "plans")
        }
        // Progress shows while the request runs and hides on success, error or disposal. A
        // transport failure shows the connection error, a server refusal hands its error code to
        // the view, and a success sends the returned event to every bus listener, this presenter
        // included.
        addDisposable(call
            .subscribeOn(io())
            .observeOn(mainThread())
            .doOnSubscribe { view.fadeInProgress() }
            .doFinally { view.fadeOutProgress() }
            .subscribe { response, throwable ->
                when {
                    throwable != null -> view.showConnectionError()
                    response.isError -> view.parseError(response.error.code)
                    else -> eventsBus.fireEventOnUiThread(EventUpdateListEvent(response.success.event, false))
                }
            })
    }

    override fun participateFromDialog(position: Int, event: EventDto) {
        // Only signs up: an event already joined is left as it is and never signed off from the
        // dialog.
        if (event.userStatus == 0) onParticipateClick(position, event)
    }

    override fun onFavoriteClick(position: Int, event: EventDto) {
        // Toggled before anything else: 1 becomes 0 and 0 becomes 1, and the checks below read the
        // new value.
        event.setFavorite(if (event.isFavorite().toBoolean()) 0 else 1)
        if (event.isFavorite().toBoolean()) {
            analyticService.sendAddToFavoriteEvent()
            view.showFavoriteAddedMessage()
        } else {
            view.showFavoriteRemovedMessage()
        }
        // The row and the bus listeners get the new value at once; the save then runs on the IO
        // dispatcher in its own scope and reports nothing back.
        view.refreshItem(PaginationData(TYPE_EVENT, event))
        eventsBus.fireEventOnUiThread(EventUpdateListEvent(event, false))
        MainScope().launch { withContext(Dispatchers.IO) { interactor.setFavorite(event) } }
    }

    /** Plans have no dates: there is nothing to put in the calendar. */
    override fun addToCalendarClick(position: Int, actualData: EventDto, showSignUpDialog: Boolean) {}

    /**
     * Does nothing, like addToCalendarClick above.
     */
    override fun addEventToCalendar(position: Int, showSignUpDialog: Boolean) {}

    override fun queryChanged(query: String) {
        // Every change reloads from the top; short texts load the full list (see onRefresh).
        searchQuery = query
        onRefresh()
    }

    override fun onExpanded() {
        analyticService.sendSearchClickEvent()
        view.useSearchEmptyView()
    }

    override fun onCollapsed() {
        // Closing the search drops the text and reloads the full list, then switches the empty
        // view back from the search one.
        searchQuery = ""
        onRefresh()
        view.useMaterialsEmptyView()
    }

    override fun onFilterClick() {
        analyticService.sendFilterClickEvent()
        // The dialog edits a copy of the options in use, so closing it without applying leaves
        // selected unchanged.
        pending = selected.copyOf()
        view.showFilterDialog(pending)
    }

    override fun onSelect(position: Int, isSelected: Boolean) {
        // position is the flag index 0 to 4 of EventsFilterDialog; the change counts only once a
        // load copies pending into selected.
        pending[position] = isSelected
    }

    /**
     * True when any option is unchecked; all checked means no filter.
     */
    override fun isFiltered(): Boolean = selected.any { !it }

    override fun invalidateMenu() {
        if (isFiltered()) view.setFilterActivated() else view.setFilterDefault()
    }

    /**
     * The state saved by the last hided; null until the tab has been hidden once or given one
     * through setState.
     */
    override fun getState(): EventsClickListener.State? = state

    override fun setState(state: EventsClickListener.State) {
        // Applied only at the next showed, not right away.
        this.state = state
    }

    override fun setResultArguments(arguments: ResultScreenArguments) {
        super.setResultArguments(arguments)
        // The details screen's result refreshes the row with the event as that screen left it.
        if (arguments is EventsScreenResultArguments) view.refreshItem(PaginationData(TYPE_EVENT, arguments.event))
    }

    private companion object {
        /**
         * One flag per filter option, indices 0 to 4 of EventsFilterDialog; a load sends a list
         * only when fewer are checked.
         */
        const val FILTERS = 5
        /**
         * The shortest trimmed search text that is sent.
         */
        const val MIN_QUERY = 3
        /**
         * The row type of event rows in the paged list.
         */
        const val TYPE_EVENT = 2
    }
}
