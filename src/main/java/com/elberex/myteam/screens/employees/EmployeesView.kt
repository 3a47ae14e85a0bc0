/*
 * Renders the employees list screen and passes user actions to EmployeesPresenter, which drives
 * what is visible through the public show, hide and search methods. The adapter gets this view as
 * its horizontal scroll listener, so swipe-to-refresh is paused while a row scrolls sideways.
 * Progress is shown by swapping the list for a placeholder, except during a swipe refresh.
 * prepareSearchView stores the search view and menu items before calling presenter.onMenuPrepared.
 * Until that has run, the nullable search and filter helpers do nothing.
 */
package com.elberex.myteam.screens.employees

import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.SearchView

import com.elberex.core.bind
import com.elberex.core.string
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees.adapters.MyTeamGroupListComponentAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 *  Вью списка сотрудников.
 */
class EmployeesView :
    ElberexListView<EmployeesPresenter, MyTeamGroupListComponentAdapter>(),
    HorizontalScrollListener.ScrollEventListener {

    /**
     * This view replaces screenList while loading. The swap happens in showPlaceholder and
     * hidePlaceholder.
     */
    private val listPlaceholder by bind<View>(R.id.list_placeholder)
    private val screenList by bind<View>(R.id.screen_list)

    override fun getLayoutId() = R.layout.screen_items_list

    override fun getEmptyViewLayoutId() = R.layout.empty_employees

    /**
     * Called from the adapter's row scroll listener. Disabling refresh keeps a sideways drag from
     * starting a pull-to-refresh, and onFinishScroll turns it back on.
     */
    override fun onStartScrolling() {
        disableRefresh()
    }

    override fun onFinishScroll() {
        enableRefresh()
    }

    /**
     * Passes this view as the ScrollEventListener, so onStartScrolling and onFinishScroll receive
     * row scroll events.
     */
    override fun createAdapter() = MyTeamGroupListComponentAdapter(presenter, this)

    override fun isSwipeEnabled() = true

    /**
     * When bySwipe is true, both views are left as they are, so the list stays on screen during a
     * swipe refresh.
     */
    fun showPlaceholder() {
        if (!bySwipe) {
            listPlaceholder.visibility = View.VISIBLE
            screenList.visibility = View.GONE
        }
    }

    fun hidePlaceholder() {
        if (!bySwipe) {
            listPlaceholder.visibility = View.GONE
            screenList.visibility = View.VISIBLE
        }
    }

    /**
     * fadeOutProgress is overridden to hidePlaceholder, so the list is made visible again before
     * its items are replaced.
     */
    fun setData(list: List<ComponentData>) {
        fadeOutProgress()

        adapter.setItems(list)
    }

    /**
     * Ends the progress state the same way setData does, then shows a long notification on root.
     */
    fun showConnectionError() {
        fadeOutProgress()

        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    override fun getMenuResourceId() = R.menu.menu_employees_list

    /**
     * The search view is wired before the base class prepares the menu.
     */
    override fun prepareMenu(menu: Menu) {
        prepareSearchView(menu)
        super.prepareMenu(menu)
    }

    /**
     * Returns true, consuming the click, only for the filter and search items. Any other item
     * returns false.
     */
    override fun onMenuItemSelected(
        item: MenuItem
    ): Boolean {
        when (item.itemId) {
            R.id.action_filter -> {
                presenter.onFilterClick()
                return true
            }
            R.id.action_search -> {
                presenter.onSearchClick()
                return true
            }
        }
        return false
    }

    override fun getTitle() = context.getString(R.string.myteam_users_tab)

    /**
     *  Подготовка поисковой строки.
     */
    private fun prepareSearchView(menu: Menu) {
        val searchMenuItem = menu.findItem(R.id.action_search)
        val filterMenuItem = menu.findItem(R.id.action_filter)
        // menuFilterDrawable is built by showFilterWithBadge or showFilterWithOutBadge. Those
        // methods invalidate the menu so this runs again with the new icon.
        filterMenuItem?.icon = menuFilterDrawable

        val searchView = searchMenuItem.actionView as? CustomSearchView

        // If the action view is missing or is not a CustomSearchView, nothing is stored and
        // onMenuPrepared is not called.
        if (searchView == null) {
            return
        }

        // Int.MAX_VALUE lifts the SearchView width cap, so the expanded search can take the full
        // toolbar width.
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(text: String) {
                presenter.onSearchInput(text)
            }
        })
        // Пока поиск раскрыт, кнопка фильтра скрыта
        searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Returning true lets the expand or collapse go ahead. Returning false would block it.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                filterMenuItem?.isVisible = false
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                filterMenuItem?.isVisible = true
                return true
            }
        })
        // The fields are assigned before onMenuPrepared, so they are already set if the presenter
        // calls setQuery, expandSearch or the button helpers from it.
        this.searchView = searchView
        searchItem = searchMenuItem
        filterItem = filterMenuItem
        presenter.onMenuPrepared()
    }

    /**
     * Icon for the filter item. It is rendered from a layout by the badge methods and applied in
     * prepareSearchView.
     */
    protected var menuFilterDrawable: Drawable? = null

    /**
     * Closes the soft keyboard after the base class handles hiding.
     */
    override fun hided() {
        super.hided()
        hideKeyboard()
    }

    /**
     * Progress is shown by swapping in the placeholder, under the same bySwipe check.
     */
    override fun fadeInProgress() {
        showPlaceholder()
    }

    override fun fadeOutProgress() {
        hidePlaceholder()
    }

    private var searchView: SearchView? = null
    private var searchItem: MenuItem? = null
    private var filterItem: MenuItem? = null

    /**
     * submit is false, so setting the text does not submit the query.
     */
    fun setQuery(query: String) {
        searchView?.setQuery(query, false)
    }

    /**
     * This and the other item helpers below do nothing until prepareSearchView has stored the
     * items.
     */
    fun expandSearch() {
        searchItem?.expandActionView()
    }

    fun collapseSearch() {
        searchItem?.collapseActionView()
    }

    fun showSearchButton() {
        searchItem?.isVisible = true
    }

    fun hideSearchButton() {
        searchItem?.isVisible = false
    }

    fun showFilterButton() {
        filterItem?.isVisible = true
    }

    fun hideFilterButton() {
        filterItem?.isVisible = false
    }

    fun showNoUsersInTeamAlert() {
        Notifier.notify(root, R.string.myteam_manager_doesnot_have_team_members_error_text, Notifier.Length.LONG)
    }

    /**
     * Continue calls presenter.reOpenMyTeam, and Cancel only dismisses the dialog.
     */
    fun showSameTeamAlert() {
        MaterialAlertDialogBuilder(context).apply {
            setMessage(context.string(R.string.myteam_you_will_return_to_your_team_confirmation_text))
            setPositiveButton(R.string.common_continue_button) { _, _ -> presenter.reOpenMyTeam() }
            setNegativeButton(R.string.common_cancel_button) { dialog, _ -> dialog.dismiss() }
            create().show()
        }
    }

    /**
     * The dialog is not cancelable, so OK, which calls presenter.onBack, is the only way out.
     */
    fun showUserIsNotManager() {
        MaterialAlertDialogBuilder(context).apply {
            setMessage(context.string(R.string.myteam_user_not_manager_13003_error_text))
            setPositiveButton(R.string.common_ok_text_caps) { _, _ -> presenter.onBack() }
            setCancelable(false)
            create().show()
        }
    }

    /**
     * Renders item_filter_badge with is_new visible into a Drawable. It then invalidates the
     * options menu so prepareSearchView applies the drawable as the filter icon.
     */
    fun showFilterWithBadge() {
        val filter = View.inflate(context, R.layout.item_filter_badge, null)
        filter.findViewById<View>(R.id.is_new).visibility = View.VISIBLE
        menuFilterDrawable = ViewUtils.convertLayoutToImage(context, filter)
        invalidateOptionsMenu()
    }

    fun showFilterWithOutBadge() {
        val filter = View.inflate(context, R.layout.item_filter_badge, null)
        // INVISIBLE rather than GONE still reserves the badge's space when the layout is measured
        // before it is converted to an image.
        filter.findViewById<View>(R.id.is_new).visibility = View.INVISIBLE
        menuFilterDrawable = ViewUtils.convertLayoutToImage(context, filter)
        invalidateOptionsMenu()
    }

    /**
     * Same non-cancelable pattern as showUserIsNotManager, with a different message.
     */
    fun showManagerDoesNotHaveInferior() {
        MaterialAlertDialogBuilder(context).apply {
            setMessage(context.string(R.string.myteam_page_is_unavailable_error_text))
            setPositiveButton(R.string.common_ok_text_caps) { _, _ ->
                presenter.onBack()
            }
            setCancelable(false)
            create().show()
        }
    }
}
