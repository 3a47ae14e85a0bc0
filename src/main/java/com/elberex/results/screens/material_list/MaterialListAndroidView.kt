/*
 * Shows the user's learning materials and keeps the empty-state frame, the filter menu icon and
 * pull-to-refresh in step with three conditions: whether data is loading, whether a filter is
 * applied and whether the list has items. The presenter calls setIsLoading before setItems, and
 * calls setFilterActive or setFilterNormal when the filter changes. Taps on the filter icon or the
 * empty frame go back to the presenter. The menu may arrive after the view, so a filter change
 * made earlier is kept in a flag and applied when prepareMenu runs.
 */
package com.elberex.results.screens.material_list

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.ElberexListView
import com.elberex.core.screens.material_list.ChangeStubTextReceiver
import com.elberex.core.screens.material_list.ExpandableMaterialsComponentAdapter
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.results.R

class MaterialListAndroidView : ElberexListView<MaterialListPresenter, ExpandableMaterialsComponentAdapter>(),
    HorizontalScrollListener.ScrollEventListener {

    private var changeStubTextReceiver: ChangeStubTextReceiver? = null
    private var isFilterActive = false
    private var menu: Menu? = null

    /**
     * Fetched from the application's assembly when the view is created, and supplies the minimum
     * section count passed to the adapter.
     */
    private val configurationManager = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)

    private val emptyFrameView: EmptyFrameView by bind(R.id.empty_view)

    override fun getEmptyViewLayoutId(): Int {
        return R.layout.layout_result_list_empty
    }

    override fun bindView(view: View) {
        super.bindView(view)
        recyclerView.itemAnimator = null
        changeStubTextReceiver = ChangeStubTextReceiver(view.findViewById<TextView>(R.id.materials_stub_text))

        // Only a click whose view id is clear calls the presenter, and any other id is ignored.
        emptyFrameView.setOnClickListener {
            if (it.id == R.id.clear) presenter.onClearFilterClick()
        }

        emptyFrameView.setStateView(EmptyFrameView.State.Loading, R.layout.skeleton_result_list)
        emptyFrameView.state = EmptyFrameView.State.Loading

        onEmpty()
    }

    /**
     * Starts true, so setItems keeps the loading skeleton until the presenter reports that loading
     * has finished.
     */
    private var isLoading = true

    override fun createAdapter(): ExpandableMaterialsComponentAdapter {
        return ExpandableMaterialsComponentAdapter(
            configurationManager.configuration.minSectionCount,
            presenter as OnComponentClickListener
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_result_main_list
    }

    override fun getMenuResourceId(): Int {
        return R.menu.menu_result_list
    }

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        this.menu = menu
        // A menu item with a custom action view does not deliver taps through the normal selection
        // callback, so the action view's click is routed to onMenuItemSelected by hand.
        menu?.findItem(R.id.filter)?.let { item ->
            item.actionView?.setOnClickListener { onMenuItemSelected(item) }
        }

        invalidateFilterState()
    }

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        if (menuItem?.itemId == R.id.filter) {
            presenter.onFilterClick()
        }

        return super.onMenuItemSelected(menuItem)
    }

    /**
     * When the list is empty, the filter icon stays visible only while a filter is applied, so the
     * user can still change it, and pull-to-refresh is turned off in that case.
     */
    override fun onEmpty() {
        super.onEmpty()
        this.menu?.findItem(R.id.filter)?.isVisible = isFilterActive
        refreshLayout?.isEnabled = !isFilterActive
    }

    override fun onNotEmpty() {
        super.onNotEmpty()
        menu?.findItem(R.id.filter)?.isVisible = true
        refreshLayout?.isEnabled = isSwipeEnabled()
    }

    override fun isSwipeEnabled(): Boolean = true

    /**
     * The frame state is picked before the adapter gets the items. Loading takes priority, then
     * the filter, so isLoading false with isFilterActive true gives State.Filter.
     */
    fun setItems(map: List<ComponentData>) {
        if (isLoading) {
            emptyFrameView.state = EmptyFrameView.State.Loading
        } else {
            if (isFilterActive) {
                emptyFrameView.state = EmptyFrameView.State.Filter
            } else {
                emptyFrameView.state = EmptyFrameView.State.List
            }
        }
        adapter.set(map)
    }

    override fun invalidateOptionsMenu() {
        activity.invalidateOptionsMenu()
    }

    override fun getTitle(): String {
        return context.getString(R.string.myresults_learning_subsection_title)
    }

    fun setFilterActive() {
        isFilterActive = true
        invalidateFilterState()
    }

    fun setFilterNormal() {
        isFilterActive = false
        invalidateFilterState()
    }

    fun showNetworkError() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    /**
     * Changes nothing while menu is null, and prepareMenu applies the stored flag later. The icon
     * shows when the adapter has items or a filter is on, and the red dot marks an active filter.
     */
    private fun invalidateFilterState() {
        val item = menu?.findItem(R.id.filter)
        val redPoint = item?.actionView?.findViewById<View>(R.id.is_new)

        item?.isVisible = adapter.itemCount > 0 || isFilterActive

        if (isFilterActive) {
            redPoint?.visibility = View.VISIBLE
        } else {
            redPoint?.visibility = View.GONE
        }
    }

    fun setIsLoading(value: Boolean) {
        isLoading = value
    }
}
