/*
 * Pager screen for the discover module that shows several list screens as tabs, with search, sort
 * and an empty state, and passes user actions to its presenter. bindView wires the empty-state
 * pull-to-refresh and an adapter observer that switches between onEmpty and onNotEmpty whenever
 * the page set changes. setScreens hooks refresh on each list page and reapplies tab visibility.
 * prepareMenu finds the sort and search items, sends query changes to the presenter, and hides
 * tabs and sort while search is expanded. hided saves the query and expansion in searchMenuState,
 * which the next prepareMenu restores once and then clears.
 */
package com.elberex.discover.screens.pager

import android.content.res.Configuration
import android.database.DataSetObserver
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import com.elberex.core.getModuleTitle
import com.elberex.core.screens.InfinityPagerView
import com.elberex.core.services.Notifier
import com.elberex.core.string
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.LockableViewPager
import com.elberex.discover.R
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

class DiscoverPagerView : InfinityPagerView<DiscoverPagerPresenter>() {

    /**
     * Set only in prepareMenu; until then it is null, so the null-safe checks below treat search
     * as collapsed.
     */
    private var searchMenuItem: MenuItem? = null
    /**
     * Non-null only between hided and the next prepareMenu, which consumes it; closeSearch may
     * clear its expanded flag in between.
     */
    private var searchMenuState: SearchMenuItemState? = null

    private val tabView by lazy {
        root.findViewById<TabLayout>(R.id.tabs)
    }

    private val emptyView by lazy {
        root.findViewById<View>(R.id.empty)
    }

    private val emptyRefreshLayout by lazy {
        root.findViewById<SwipyRefreshLayout>(R.id.empty_refresh)
    }

    private var sortMenuItem: MenuItem? = null

    /**
     * Order matters: a position in this array is the Int that showSortDialog receives and returns,
     * e.g. 2 is the rating entry.
     */
    private val sortTypes by lazy {
        arrayOf(
            string(context, R.string.discover_filter_default_radiobutton_text),
            string(context, R.string.discover_filter_date_radiobutton_text),
            string(context, R.string.discover_filter_rating_radiobutton_text),
            string(context, R.string.discover_filter_popular_radiobutton_text)
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_discover_pager
    }

    override fun setScreens(screens: List<Screen<*, *, *, *, *>>) {
        super.setScreens(screens)
        for (screen in screens) {
            val view = screen.view
            // Only AndroidListView pages get the refresh hook; other page views are left without
            // one.
            if (view is AndroidListView<*, *>) {
                view.setOnRefreshListener {
                    presenter.onRefresh()
                }
            }
        }
        // Reapplied after every page change so an expanded search keeps tabs hidden; otherwise
        // showTabs shows them only when the adapter has pages.
        if (searchMenuItem?.isActionViewExpanded == true)
            hideTabs()
        else
            showTabs()
    }

    override fun bindView(view: View) {
        super.bindView(view)
        setTitle(getModuleTitle(this))
        emptyRefreshLayout.setOnRefreshListener {
            presenter.onRefresh()
        }
        emptyRefreshLayout.setColorSchemeResources(R.color.refresh_color)
        // Fires on each adapter data change, so the empty view appears as soon as the page count
        // drops to 0 and disappears when pages return.
        pagerAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                if (pagerAdapter.count == 0) {
                    onEmpty()
                } else {
                    onNotEmpty()
                }
            }
        })
    }

    // Remembers the search query and expansion so prepareMenu can restore them
    override fun hided() {
        super.hided()
        searchMenuState = SearchMenuItemState(
            (searchMenuItem?.actionView as? SearchView)?.query?.toString() ?: "",
            searchMenuItem?.isActionViewExpanded ?: false
        )
    }

    override fun getMenuResourceId(): Int {
        return R.menu.menu_discover
    }

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)

        sortMenuItem = menu?.findItem(R.id.sort)

        menu?.findItem(R.id.search)?.let { searchMenu ->
            val searchView: CustomSearchView = searchMenu.actionView as CustomSearchView
            // Int.MAX_VALUE removes the width cap so the expanded search view can fill the
            // toolbar.
            searchView.maxWidth = Int.MAX_VALUE
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {
                    presenter.onSearchQueryChanged(newText)
                    return true
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    // Returning true marks submit as handled; the presenter only learns of queries
                    // through onQueryTextChange.
                    return true
                }
            })
            searchMenuItem = searchMenu
            searchMenu.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    hideTabs()
                    sortMenuItem?.isVisible = false
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    showTabs()
                    sortMenuItem?.isVisible = true
                    return true
                }
            })
            // Restores the saved state once: expands first, then sets the query without
            // submitting, then clears the state so later menu preparations do not reapply it.
            searchMenuState?.let {
                if (it.expanded)
                    searchMenu.expandActionView()
                (searchMenu.actionView as SearchView).setQuery(it.query, false)
                searchMenuState = null
            }
        }
    }

    /**
     * Left empty, so calls to updateToolbar make no toolbar changes on this screen.
     */
    override fun updateToolbar() {}

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        if (menuItem?.itemId == R.id.sort) {
            presenter.onSortClick()
        } else if (menuItem?.itemId == R.id.search) {
            presenter.onSearchClick()
        }
        // The base handler still runs for sort and search, and its result decides whether the item
        // counts as handled.
        return super.onMenuItemSelected(menuItem)
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        // Each page's view receives the new configuration after the pager itself has handled it.
        for (screen in pagerAdapter.items) {
            screen.view.onConfigurationChanged(configuration)
        }
    }

    /**
     * value preselects a row; pressing OK passes the checked position back, e.g. opening with 1
     * and picking the third row gives 2, while cancel never calls onApplyClick.
     */
    fun showSortDialog(value: Int, onApplyClick: (Int) -> Unit) {
        MaterialAlertDialogBuilder(context)
            .setSingleChoiceItems(sortTypes, value, null)
            .setTitle(R.string.common_filter_sort_text)
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                val value = (dialog as AlertDialog).listView.checkedItemPosition
                onApplyClick(value)
                dialog.dismiss()
            }
            .show()
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        presenter.onPageChanged(pagerAdapter.currentItem, position)
    }

    fun showTabs() {
        (pagerView as? LockableViewPager)?.setScrollEnable(true)
        if (pagerAdapter.count > 0) {
            tabView.visibility = View.VISIBLE
        } else {
            tabView.visibility = View.GONE
        }
    }

    fun hideTabs() {
        (pagerView as? LockableViewPager)?.setScrollEnable(false)
        tabView.visibility = View.GONE
    }

    fun closeSearch() {
        searchMenuItem?.collapseActionView()
        // Also clears any pending saved expansion, so the next prepareMenu restores the query but
        // leaves search collapsed.
        searchMenuState?.expanded = false
    }

    fun onEmpty() {
        sortMenuItem?.isVisible = false
        searchMenuItem?.isVisible = false
        emptyView.visibility = View.VISIBLE
        tabView.visibility = View.GONE
        // Stops the empty-state refresh spinner once the result arrives, whichever state follows.
        emptyRefreshLayout.isRefreshing = false
    }

    fun onNotEmpty() {
        // Sort stays hidden while search is expanded, matching the expand listener in prepareMenu.
        sortMenuItem?.isVisible = searchMenuItem?.isActionViewExpanded != true
        searchMenuItem?.isVisible = true
        emptyView.visibility = View.GONE
        tabView.visibility = View.VISIBLE
        emptyRefreshLayout.isRefreshing = false
    }

    fun showNoNetworkMessage() {
        Notifier.notify(root, R.string.common_no_network, Notifier.Length.LONG)
    }

    /**
     * expanded is mutable so closeSearch can change a state that has already been saved.
     */
    class SearchMenuItemState(val query: String, var expanded: Boolean)
}
