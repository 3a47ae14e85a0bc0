/*
 * Drives the favorites list screen. It builds a toolbar menu with search, filter and sort actions
 * and forwards the user's actions to FavoriteMaterialsListPresenter: debounced search text, menu
 * clicks, dialog choices and breadcrumb choices. The presenter answers through the show, set and
 * filter methods here. The menu items are captured only in prepareSearchView, so these methods do
 * nothing to the toolbar until the menu is prepared. presenter.onMenuPrepared marks that point.
 * The sort dialog needs bindView to have run first, since that is where its option labels are
 * filled.
 */
package com.elberex.profile.screens.favorites

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import com.elberex.core.string
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.FilterItem
import com.elberex.core.services.Notifier
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.profile.R
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

internal class FavoriteMaterialsListView @Inject constructor() : AndroidListView<FavoriteMaterialsListPresenter, FavoriteMaterialsListAdapter>() {

    private var searchView: SearchView? = null
    private var searchItem: MenuItem? = null
    private var filterItem: MenuItem? = null
    private var sortItem: MenuItem? = null
    /**
     * This stays empty until bindView runs. Its order defines the index sent to onSortApplyClick:
     * 0 is recently added, 1 is A–Z, 2 is Z–A.
     */
    private var sortTypes = emptyArray<String>()
    var menu: Menu? = null

    override fun bindView(view: View) {
        super.bindView(view)
        sortTypes = arrayOf(
                context.string(R.string.common_sort_recently_added_text),
                context.string(R.string.common_a_z_sorting_text),
                context.string(R.string.common_z_a_sorting_text)
        )
    }

    override fun getLayoutId(): Int =
        R.layout.screen_list

    override fun createAdapter() = FavoriteMaterialsListAdapter(presenter)

    override fun getTitle(): String =
        context.resources.getString(R.string.common_favorites_text)

    override fun getMenuResourceId(): Int =
        R.menu.menu_search_filter_sort

    /**
     * Filter and sort are delegated to the presenter, but the result still comes from super, so
     * the base class also sees every item.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.filter -> presenter.onFilterClick()
            R.id.sort -> presenter.onSortClick()
        }
        return super.onMenuItemSelected(menuItem)
    }

    override fun prepareMenu(menu: Menu) {
        this.menu = menu
        prepareSearchView(menu)
        super.prepareMenu(menu)
    }

    /**
     * The search item must have a CustomSearchView action view. Otherwise this returns early, the
     * stored items stay null and the presenter is never told the menu is ready.
     */
    private fun prepareSearchView(menu: Menu) {
        val sort = menu.findItem(R.id.sort)
        val filter = menu.findItem(R.id.filter)
        val searchItem = menu.findItem(R.id.search)
        val actionView = searchItem.actionView

        if (actionView !is CustomSearchView) return
        // The largest width lets the expanded search field fill the toolbar.
        actionView.maxWidth = Int.MAX_VALUE
        actionView.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(text: String) {
                presenter.onSearchChange(text)
            }

        })
        // Sort and filter actions are hidden while the search field is expanded
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Safe calls are used because findItem gives null when the menu has no item with
                // that id.
                sort?.isVisible = false
                filter?.isVisible = false
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                sort?.isVisible = true
                filter?.isVisible = true
                return true
            }
        })
        this.searchItem = searchItem
        searchView = actionView
        filterItem = filter
        sortItem = sort
        // This is called after all items are stored, so presenter calls made in response, such as
        // setQuery or expandSearch, find them set.
        presenter.onMenuPrepared()
    }

    fun setQuery(query: String) {
        searchView?.setQuery(query, false)
    }

    fun expandSearch() {
        searchItem?.expandActionView()
    }

    /**
     * The filter icon is replaced by a bitmap rendered from the badge layout. filterByDefault
     * restores the plain icon.
     */
    fun filterApplied() {
        filterItem?.let {
            val view = View.inflate(context, R.layout.item_filter_badge, null)
            it.icon = ViewUtils.convertLayoutToImage(context, view)
        }
    }

    fun filterByDefault() {
        filterItem?.setIcon(R.drawable.ic_filter)
    }

    /**
     * All three actions are hidden and the empty view's contents are replaced. The layout is
     * inflated with emptyView as parent but not attached, so it gets that parent's layout params
     * before addView.
     */
    fun showNoFavorites() {
        filterItem?.isVisible = false
        searchItem?.isVisible = false
        sortItem?.isVisible = false
        val view = LayoutInflater.from(root.context).inflate(R.layout.favorites_empty, emptyView, false)
        emptyView?.removeAllViews()
        emptyView?.addView(view)
    }

    /**
     * choose is the preselected index; for example, 1 preselects A–Z. No item listener is set, so
     * the choice is read only on OK from checkedItemPosition, and cancel sends nothing.
     */
    fun showSortDialog(choose: Int) {
        MaterialAlertDialogBuilder(context)
                .setSingleChoiceItems(sortTypes, choose, null)
                .setTitle(R.string.common_filter_sort_text)
                .setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> dialogInterface.cancel() }
                .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                    presenter.onSortApplyClick((dialogInterface as AlertDialog).listView.checkedItemPosition)
                    dialogInterface.dismiss()
                }
                .show()
    }

    fun showFilterDialog(types: List<FilterItem>, chooses: BooleanArray) {
        MaterialAlertDialogBuilder(context)
                .setMultiChoiceItems(types.map { it.title }.toTypedArray(), chooses, presenter)
                .setTitle(R.string.common_filters_title_text)
                .setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> dialogInterface.cancel() }
                .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                    presenter.onFilterApplyClick()
                    dialogInterface.dismiss()
                }
                .create()
                .show()
    }

    fun showFavoriteActionsDialog(entityId: Int, entityType: String, entityTitle: String, breadcrumbs: List<ComponentData>, time: Long?, position: Int) {
        // Crumbs without an order count as 0. sortedBy is stable, so ties keep their input order.
        val sortedCrumbs = breadcrumbs.sortedBy { (it.data[OrderComponent::class.java] as? OrderComponent)?.order ?: 0 }
        // Crumbs missing an id or title are left out of the dialog but remain in sortedCrumbs,
        // which is used to build the path below.
        val crumbs: List<FavoriteActionDialog.Crumb> = sortedCrumbs.mapNotNull {
            val id = (it.data[IdComponent::class.java] as? IdComponent)?.id ?: return@mapNotNull null
            val title = (it.data[TitleComponent::class.java] as? TitleComponent)?.title ?: return@mapNotNull null
            FavoriteActionDialog.Crumb.Open(id, title, (it.data[OrderComponent::class.java] as? OrderComponent)?.order ?: 0)
        }
        val actionListener = { action: FavoriteActionDialog.Crumb ->
            when (action) {
                is FavoriteActionDialog.Crumb.Remove -> {
                    // The row position is passed on so the presenter can later remove that row
                    // through removeFromList.
                    presenter.onRemoveFromFavoriteClick(entityType, entityId, position)
                }
                is FavoriteActionDialog.Crumb.Open -> {
                    val ids = sortedCrumbs.map { (it.data[IdComponent::class.java] as? IdComponent)?.id ?: 0 }
                    // If the chosen id is not found, the whole chain is used. Example: with ids
                    // [5, 9, 12], choosing 9 gives index 1, so taken is [5, 9].
                    val index = ids.indexOf(action.id).takeIf { it != -1 } ?: ids.lastIndex
                    val taken = ids.take(index + 1)

                    // Each kept id is keyed by its crumb's type string, with a missing type
                    // becoming an empty key. toMap keeps the last value for a repeated key.
                    // Example: types [A, B] with taken [5, 9] give {A=5, B=9}.
                    val parentsMap = taken
                            .mapIndexed { index, value ->
                                val key = (sortedCrumbs[index].data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: ""
                                key to value
                            }
                            .toMap()
                    presenter.onGoToMaterialClick(
                            entityType, parentsMap, time
                    )
                }
            }
            Unit
        }
        val dialog = FavoriteActionDialog(entityTitle, entityType, crumbs, actionListener)
        dialog.create(context).show()
    }

    fun showRemovedFromFavoriteToast() = Notifier.notify(root, R.string.common_removed_from_favorites_alert, Notifier.Length.LONG)
    fun showNetworkError() = Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    fun setData(data: List<ComponentData>) {
        adapter.setItems(data)
    }

    /**
     * The keyboard is also hidden when the screen goes out of view, so it does not stay open after
     * the search field loses its screen.
     */
    override fun hided() {
        super.hided()
        hideKeyboard()
    }

    fun removeFromList(position: Int) {
        adapter.deleteItem(position)
    }

    /**
     * This shows the empty-search stub. Unlike showNoFavorites, it leaves the menu actions visible
     * so the query or filter can still be changed.
     */
    fun showEmptyPlaceholder() {
        val view = LayoutInflater.from(root.context).inflate(R.layout.empty_search_result_stub, emptyView, false)
        emptyView?.removeAllViews()
        emptyView?.addView(view)
    }

    override fun isSwipeEnabled(): Boolean = true
}
