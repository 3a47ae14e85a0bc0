/*
 * Shows the events list screen and acts as the view half of a presenter that must also handle
 * event clicks and offset pagination. bindView and addDecorator wire a paginated RecyclerView, a
 * header decoration built over the adapter, and a floating scroller view that points toward
 * futurePosition. prepareMenu caches the menu and wires the search and filter items; search,
 * filter choices, calendar permission results and dialog buttons all report back to the presenter.
 * The presenter then drives the screen through the public show, set, update and scroll methods.
 * The menu, filterItem, isExpanded, searchQuery and futurePosition fields are shared between the
 * menu callbacks and the scroll listeners.
 */
package com.elberex.events.screens.events

import android.Manifest
import android.content.DialogInterface
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.background
import com.elberex.core.bind
import com.elberex.core.string
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.services.Notifier
import com.elberex.core.services.PaginationOffsetDto
import com.elberex.core.services.events.EventDto
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.utils.ViewUtils
import com.elberex.core.utils.requestPermissions
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.core.view.pagination.DirectionLoading
import com.elberex.core.view.pagination.LinearPaginationRecyclerView
import com.elberex.core.view.pagination.OffsetPaginationListener
import com.elberex.core.view.pagination.PaginationData
import com.elberex.events.R
import com.elberex.events.screens.events.adapter.EventsAdapter
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.android.screen.list.OnEmptyListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

/**
 * P is bound to three types at once, so the presenter can be handed to the adapter, the list base
 * class and the pagination recycler without further checks.
 */
open class EventsAndroidView<P> @Inject constructor(
        @IsTablet val isTablet: Boolean
) : AndroidListView<P, EventsAdapter<P>>() where P : ListPresenter<*, *, *, *>, P : EventsClickListener, P : OffsetPaginationListener {
    /**
     * The same lazy instance is returned from createLayoutManager and queried by the scroll code,
     * so visible positions and scrollToPositionWithOffset act on the list actually being shown.
     */
    private val layoutManager by lazy { LinearLayoutManager(activity) }
    /**
     * Created at most once by addDecorator and reused after that.
     */
    private var stickyDecorator: StickHeaderItemDecoration? = null
    private val scroller by bind<View>(R.id.scroller)
    private val materialsEmpty by bind<LinearLayout>(R.id.materials_empty)
    private val searchEmpty by bind<LinearLayout>(R.id.search_empty)
    /**
     * True while the search action view is expanded. While it is true, showMenu does nothing and
     * the scroll listener keeps the scroller hidden; prepareMenu reads it to re-expand search when
     * the menu is rebuilt.
     */
    var isExpanded = false
    /**
     * Null until prepareMenu runs, so hideMenu and showMenu do nothing before then.
     */
    private var menu: Menu? = null
    private var emptyTabletListener: OnEmptyListener? = null
    /**
     * Its icon is switched by setFilterActivated and setFilterDefault; both skip the change while
     * it is still null.
     */
    var filterItem: MenuItem? = null
    /**
     * Adapter position the scroller points to; any negative value means there is no target and
     * keeps the scroller hidden.
     */
    var futurePosition = -1
    private val smoothScroller: LinearSmoothScroller by lazy {
        object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
    }
    /**
     * Last debounced query accepted while the screen was showed; prepareMenu writes it back into
     * the search view when the menu is rebuilt expanded.
     */
    var searchQuery = ""
    private val choices by lazy {
        arrayOf(context.string(R.string.events_filter_compulsory_text), context.string(R.string.events_filter_optional_text),
                context.string(R.string.events_filter_online_text), context.string(R.string.events_filter_offline_text))
    }

    /**
     * super.bindView must run first so the list, adapter and bound views exist before the
     * decorator and listeners are attached. The screen starts with the materials placeholder
     * rather than the search placeholder.
     */
    override fun bindView(view: View) {
        super.bindView(view)
        useMaterialsEmptyView()
        addDecorator()

        list.addOnScrollListener(CustomScrollListener())
        recyclerView.setOnClickListener {}
        // This cast cannot fail, because P is declared as an OffsetPaginationListener.
        recyclerView.setOffsetListener(presenter as OffsetPaginationListener)
    }

    /**
     * The layout must supply a LinearPaginationRecyclerView; any other RecyclerView type makes
     * every offset method here throw ClassCastException.
     */
    override fun getRecyclerView(): LinearPaginationRecyclerView {
        return super.getRecyclerView() as LinearPaginationRecyclerView
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_events
    }

    override fun getEmptyViewLayoutId(): Int {
        return R.layout.events_placeholder
    }

    override fun createAdapter(): EventsAdapter<P> {
        return EventsAdapter(presenter)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager? {
        return layoutManager
    }

    override fun getTitle() = context.string(R.string.events_section_title)

    /**
     * Only sets visibility directly; the scroll listener in addDecorator recomputes it on the next
     * scroll.
     */
    fun showElements() {
        scroller.visibility = View.VISIBLE
    }

    fun hideElements() {
        scroller.visibility = View.GONE
    }

    /**
     * Uses findItem without a null check, so both ids must exist in menu_events once a menu is
     * cached.
     */
    fun hideMenu() {
        menu?.let {
            it.findItem(R.id.events_filter).isVisible = false
            it.findItem(R.id.events_search).isVisible = false
        }
    }

    fun showMenu() {
        if (!isExpanded) {
            menu?.let {
                it.findItem(R.id.events_filter)?.isVisible = true
                it.findItem(R.id.events_search)?.isVisible = true
            }
        }
    }

    fun showScrollUp() {
        scroller.background(R.drawable.scroll_up)
    }

    fun showScrollDown() {
        scroller.background(R.drawable.scroll_down)
    }

    override fun getMenuResourceId(): Int {
        return R.menu.menu_events
    }

    /**
     * The expanded state is restored before the expand listener is attached, so re-expanding here
     * does not call presenter.onExpanded again. setQuery is passed false, so the restored text is
     * not submitted.
     */
    override fun prepareMenu(menu: Menu) {
        this.menu = menu

        filterItem = menu.findItem(R.id.events_filter)
        val searchItem = menu.findItem(R.id.events_search)
        val search = searchItem.actionView as CustomSearchView

        if (isExpanded) {
            filterItem?.isVisible = false
            searchItem.expandActionView()
            search.setQuery(searchQuery, false)
        }

        // Lifting the width cap lets the expanded search view take the full toolbar width.
        search.maxWidth = Integer.MAX_VALUE

        // Queries that arrive while the screen is not in STATE_SHOWED are dropped and leave
        // searchQuery unchanged.
        search.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(query: String) {
                if (screen.state == Screen.ScreenState.STATE_SHOWED) {
                    searchQuery = query
                    presenter.queryChanged(searchQuery)
                }
            }
        })

        // Both callbacks return true so that expand and collapse go ahead. The filter item is
        // hidden for as long as search is open.
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                presenter.onExpanded()
                filterItem?.isVisible = false
                isExpanded = true
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                presenter.onCollapsed()
                filterItem?.isVisible = true
                isExpanded = false
                return true
            }
        })

        // The presenter is told to invalidate before the base class finishes preparing the menu.
        presenter.invalidateMenu()
        super.prepareMenu(menu)
    }

    /**
     * Only the filter item is handled here; every other item falls through to the base class.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == R.id.events_filter) {
            presenter.onFilterClick()
            true
        } else {
            super.onMenuItemSelected(menuItem)
        }
    }

    fun showToastNetworkError() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    /**
     * The dialog returns one radio id per group. Indices 0–1 form the visiting group and 2–4 the
     * participation group. An "any" choice sets every index in its group, while a specific choice
     * clears the group first. For example, participation_online gives onSelect(2,false),
     * (3,false), (4,false), then (2,true). An unmatched id leaves its group unchanged, and
     * onFilterApplied is called once after both groups.
     */
    open fun showFilterDialog(selected: BooleanArray) {
        EventsFilterDialog(context, false).show(selected) { type, filter ->
            when (type) {
                R.id.visiting_any -> {
                    presenter.onSelect(0, true)
                    presenter.onSelect(1, true)
                }
                R.id.visiting_necessary -> {
                    clearFilterByTypeVisiting()
                    presenter.onSelect(0, true)
                }
                R.id.visiting_unnecessary -> {
                    clearFilterByTypeVisiting()
                    presenter.onSelect(1, true)
                }
            }
            when (filter) {
                R.id.participation_any -> {
                    presenter.onSelect(2, true)
                    presenter.onSelect(3, true)
                    presenter.onSelect(4, true)
                }
                R.id.participation_online -> {
                    clearFilterByParticipation()
                    presenter.onSelect(2, true)
                }
                R.id.participation_offline -> {
                    clearFilterByParticipation()
                    presenter.onSelect(3, true)
                }
                R.id.participation_zoom -> {
                    clearFilterByParticipation()
                    presenter.onSelect(4, true)
                }
            }
            presenter.onFilterApplied()
        }
    }

    fun clearFilterByTypeVisiting() {
        presenter.onSelect(0, false)
        presenter.onSelect(1, false)
    }

    fun clearFilterByParticipation() {
        presenter.onSelect(2, false)
        presenter.onSelect(3, false)
        presenter.onSelect(4, false)
    }

    /**
     * Maps codes 9000 to 9003 to their own messages; every other code, including 0 and negative
     * values, shows the generic unavailable text.
     */
    fun parseError(code: Int) {
        val errorText = when (code) {
            9000 -> R.string.events_participants_limit_exceeded_9000_error_text
            9001 -> R.string.events_user_already_in_event_9001_error_text
            9002 -> R.string.events_registration_is_already_closed_9002_error_text
            9003 -> R.string.events_user_doesnot_participate_9003_error_text
            else -> R.string.events_event_is_not_available_error_text
        }
        Notifier.notify(root, errorText, Notifier.Length.LONG)
    }

    fun refreshItem(event: PaginationData<out EventDto>) {
        adapter.update(event)
    }

    fun refreshItemById(id: Int) {
        adapter.notifyItemChangedById(id)
    }

    /**
     * Wraps the event in a new PaginationData before the adapter replaces the entry at that
     * position.
     */
    fun replace(position: Int, event: EventDto) {
        adapter.replace(position, PaginationData(2, event))
    }

    /**
     * updateList also receives the loading direction, while setList receives only the new list.
     */
    fun updateEvents(events: List<PaginationData<out Any>>, direction: DirectionLoading) {
        adapter.updateList(events, direction)
    }

    fun setEvents(events: List<PaginationData<out Any>>) {
        adapter.setList(events)
    }

    /**
     * The offset and element count are passed straight to the pagination recycler, which uses them
     * when calling the presenter's offset listener.
     */
    fun setOffset(offset: Int, countElements: Int) {
        recyclerView.setOffset(offset, countElements)
    }

    fun updateOffsetByDirection(offset: Int, countElements: Int, direction: DirectionLoading) {
        recyclerView.updateOffsetDirection(offset, countElements, direction)
    }

    /**
     * Only totalCount and limit are taken from the DTO.
     */
    fun updatePagination(pagination: PaginationOffsetDto) {
        recyclerView.updateTotalAndLimit(pagination.totalCount, pagination.limit)
    }

    /**
     * The two placeholders inside the empty view are always toggled as a pair, so at most one is
     * visible.
     */
    fun useSearchEmptyView() {
        searchEmpty.visibility = View.VISIBLE
        materialsEmpty.visibility = View.GONE
    }

    fun useMaterialsEmptyView() {
        materialsEmpty.visibility = View.VISIBLE
        searchEmpty.visibility = View.GONE
    }

    /**
     * The positive button requests both calendar permissions; presenter.addEventToCalendar runs
     * only if they are granted and receives position and showSignUpDialog unchanged. Refusal does
     * nothing further.
     */
    fun showAddToCalendarDialog(position: Int, eventName: String, showSignUpDialog: Boolean) {
        val calendarDialog = MaterialAlertDialogBuilder(root.context).create()
        calendarDialog.setTitle(root.context.string(R.string.events_add_event_to_calendar_popup_title_text))
        calendarDialog.setMessage(eventName)
        calendarDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                root.context.string(R.string.events_add_to_calendar_button)) { dialogInterface1, _ ->
            requestPermissions(activity, arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)) { granted ->
                if (granted) {
                    presenter.addEventToCalendar(position, showSignUpDialog)
                }
            }
        }
        calendarDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                root.context.string(R.string.common_close_button)) { dialogInterface1, _ ->
            dialogInterface1.dismiss()
        }
        calendarDialog.show()
    }

    /**
     * Works like showAddToCalendarDialog but always passes position -1 and false, and labels the
     * dismiss button as skip.
     */
    fun showSuccessSignUp(eventName: String) {
        val calendarDialog = MaterialAlertDialogBuilder(root.context).create()
        calendarDialog.setTitle(root.context.string(R.string.events_signup_calendar_popup_title_text))
        calendarDialog.setMessage(eventName)
        calendarDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                root.context.string(R.string.events_add_to_calendar_button)) { dialogInterface1, _ ->
            requestPermissions(activity, arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)) { granted ->
                if (granted) {
                    presenter.addEventToCalendar(-1, false)
                }
            }
        }
        calendarDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                root.context.string(R.string.common_skip_button)) { dialogInterface1, _ ->
            dialogInterface1.dismiss()
        }
        calendarDialog.show()
    }

    /**
     * Signing up goes through presenter.participateFromDialog with the same position and event;
     * skip only dismisses the dialog.
     */
    fun showSignUpDialog(position: Int, event: EventDto) {
        val signUpDialog = MaterialAlertDialogBuilder(root.context).create()
        signUpDialog.setTitle(root.context.string(R.string.events_sign_up_to_participate_popup_title_text))
        signUpDialog.setMessage(event.name)
        signUpDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                root.context.string(R.string.events_sign_up_button_text)) { dialogInterface1, _ ->
            presenter.participateFromDialog(position, event)
        }
        signUpDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                root.context.string(R.string.common_skip_button)) { dialogInterface1, _ ->
            dialogInterface1.dismiss()
        }
        signUpDialog.show()
    }

    fun showSuccessFullyAdded() {
        Notifier.notify(root, R.string.events_added_to_calendar_toast_text, Notifier.Length.LONG)
    }

    /**
     * The badge layout is rendered into a drawable because a menu item icon takes a drawable, not
     * a view.
     */
    fun setFilterActivated() {
        if (filterItem != null) {
            val viewBadge = View.inflate(context, R.layout.item_filter_badge, null)
            val bitmapDrawable = ViewUtils.convertLayoutToImage(context, viewBadge)

            filterItem!!.setIcon(bitmapDrawable)
        }
    }


    fun setFilterDefault() {
        if (filterItem != null) {
            filterItem!!.setIcon(R.drawable.ic_filter)
        }
    }

    fun updateLoading() {
        adapter.updateLoading()
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    /**
     * Each time scrolling stops, the list's scrollY is set to 1, the same as scrollToFuture does.
     * The dragging and settling states only print to standard output.
     */
    inner class CustomScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> recyclerView.scrollY = 1
                RecyclerView.SCROLL_STATE_DRAGGING -> println("scroll_dragging")
                RecyclerView.SCROLL_STATE_SETTLING -> println("scroll_settling")
            }
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    /**
     * Any futurePosition of 0 or less scrolls to the top. For example, -1 gives position 0, and 5
     * puts item 5 at the top edge with a 0 px offset.
     */
    fun scrollToFuture() {
        layoutManager.scrollToPositionWithOffset(if (futurePosition <= 0) 0 else futurePosition, 0)
        recyclerView.scrollY = 1
    }

    /**
     * A negative position from positionOf is ignored, so an id not in the adapter leaves the
     * scroll where it is.
     */
    fun scrollToEvent(id: Int) {
        val position: Int = adapter.positionOf(id)
        if (position >= 0) {
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * The decorator is built from the adapter, which must implement StickyHeaderInterface or the
     * cast throws. Tapping the scroller jumps to futurePosition. The arrow direction follows the
     * visible range: with items 3..8 visible, futurePosition 1 shows the up arrow, 12 shows the
     * down arrow, and 5 hides it.
     */
    protected open fun addDecorator() {
        if (stickyDecorator == null) {
            stickyDecorator = StickHeaderItemDecoration(recyclerView, adapter as StickHeaderItemDecoration.StickyHeaderInterface)
        }
        if (stickyDecorator != null) recyclerView.addItemDecoration(stickyDecorator as StickHeaderItemDecoration)


        scroller.setOnClickListener { scrollToFuture() }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Show the scroll arrow towards the future event only while it is off screen
                if (!isExpanded) {
                    val firstVisible: Int = layoutManager.findFirstVisibleItemPosition()
                    val lastVisible: Int = layoutManager.findLastVisibleItemPosition()
                    if (futurePosition < 0 || futurePosition in firstVisible..lastVisible) {
                        scroller.visibility = View.GONE
                    } else {
                        scroller.visibility = View.VISIBLE
                        if (futurePosition >= 0 && futurePosition < firstVisible) {
                            scroller.background(R.drawable.scroll_up)
                        } else {
                            scroller.background(R.drawable.scroll_down)
                        }
                    }
                } else {
                    scroller.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Uses a different message from showToastNetworkError, so callers choose between the
     * no-internet text and the connect-error text.
     */
    fun showConnectionError() {
        Notifier.notify(root, R.string.common_no_internet_error_text, Notifier.Length.LONG)
    }
}
