/*
 * Shows the task history as a paged list with a filter toggle in the toolbar menu, and passes item
 * clicks, filter taps, clear taps and page requests to the presenter. The presenter is cast to
 * both OnRequestPageListener and OnComponentClickListener, so it must implement both. One lazily
 * built ScrollDownPagination holds the paging state; the adapter and resetPage share it. A single
 * filter flag is read by onEmpty and invalidateFilterState. setData, setFilterActive and
 * setFilterNormal each reapply that state, and the menu part of it only takes effect once setMenu
 * has supplied a menu.
 */
package com.elberex.tasks.screens.history_tasks

import android.view.Menu
import android.view.View
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.Notifier
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.string
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.core.view.decorators.StubPaddingNoImageLineDecorator
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.tasks.R
import com.elberex.tasks.screens.history_tasks.adapter.TasksAdapter
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

class HistoryTasksView : AndroidListView<HistoryTasksPresenter, TasksAdapter>() {

    private val swipeLayout: SwipyRefreshLayout by bind(R.id.swipe_layout)

    private var isFilterActive = false

    private var menu: Menu? = null

    /**
     * Built on first use. The same instance is handed to the adapter in createAdapter and reset in
     * resetPage, so list scrolling and explicit resets work on one shared paging state.
     */
    private val scrollDownListener by lazy {
        ScrollDownPagination(presenter as OnRequestPageListener)
    }

    override fun bindView(view: View?) {
        super.bindView(view)
        // Only rows of view type 0 get the stub padding line
        list.addItemDecoration(
            StubPaddingNoImageLineDecorator(context) { _, position ->
                adapter.getItemViewType(position) == 0
            }
        )
        list.addItemDecoration(StickHeaderItemDecoration(list, adapter, false, null))
        // The clear button may be absent from the layout; in that case no listener is attached and
        // nothing fails.
        view?.findViewById<View?>(R.id.clear)?.setOnClickListener {
            presenter.onClearFilter()
        }
    }

    override fun getTitle(): String {
        return string(context, R.string.tasks_history_subsection_title_text)
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_answers_history
    }

    override fun createAdapter(): TasksAdapter {
        return TasksAdapter(
            presenter as OnComponentClickListener,
            scrollDownListener
        )
    }

    override fun getEmptyViewLayoutId(): Int {
        return R.layout.layout_tasks_empty_nothing_here
    }

    override fun onEmpty() {
        list.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
        // An empty result while a filter is active turns pull-to-refresh off. With no filter, the
        // empty list still allows refresh.
        refreshLayout?.isEnabled = !isFilterActive
    }

    override fun onNotEmpty() {
        list.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        // A non-empty list restores refresh to whatever isSwipeEnabled returns, which here is
        // always true.
        refreshLayout?.isEnabled = isSwipeEnabled()
    }

    fun setData(list: List<ComponentData>) {
        adapter.setItems(list)
        // Stops the refresh spinner once data arrives. Filter state is then reapplied because the
        // new item count decides whether the filter item stays visible.
        if (swipeLayout.isRefreshing) swipeLayout.isRefreshing = false
        invalidateFilterState()
    }

    fun showNetworkError() {
        Notifier.notify(
            root,
            R.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    fun resetPage() {
        // The pagination state is cleared first and only then signalled as scrolled to the bottom,
        // so the signal starts from the reset state.
        scrollDownListener.reset()
        scrollDownListener.onScrollIsDown()
    }

    fun setFilterActive() {
        isFilterActive = true
        invalidateFilterState()
    }

    fun setFilterNormal() {
        isFilterActive = false
        invalidateFilterState()
    }

    /**
     * Before setMenu runs, menu is null and only the two empty views change. With the filter
     * active, the filter-empty view and the new-events badge show and the filter item is always
     * visible. With it inactive, the plain empty view shows, the badge hides, and the filter item
     * is visible only when the adapter holds rows: 0 items hides it, 3 shows it.
     */
    fun invalidateFilterState() {
        val item = menu?.findItem(R.id.filter)
        val filterEmptyView = root?.findViewById<View>(R.id.filter_empty)
        val listEmptyView = root?.findViewById<View>(R.id.list_empty)
        val newEvents = item?.actionView?.findViewById<View?>(R.id.is_new)
        if (isFilterActive) {
            filterEmptyView?.visibility = View.VISIBLE
            listEmptyView?.visibility = View.GONE
            newEvents?.visibility = View.VISIBLE
            item?.isVisible = true
        } else {
            filterEmptyView?.visibility = View.GONE
            listEmptyView?.visibility = View.VISIBLE
            newEvents?.visibility = View.GONE
            item?.isVisible = adapter?.itemCount != 0
        }
    }

    /**
     * Keeps the menu so later invalidateFilterState calls can reach the filter item. Only taps on
     * the item's action view are forwarded to the presenter, not the menu item itself.
     */
    fun setMenu(menu: Menu?) {
        this.menu = menu
        menu?.findItem(R.id.filter).also {
            it?.actionView?.setOnClickListener {
                presenter.onFilterClick()
            }
        }
    }
}
