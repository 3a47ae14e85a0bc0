/*
 * Renders the catalogue list and its toolbar for MaterialsPresenter: prepareMenu builds the search
 * field and the download-all item, which send text changes and clicks to the presenter, while the
 * presenter calls back with groups, errors, the title and download notices. The title and the
 * download size are kept in fields because the presenter may push them before the menu exists, and
 * prepareMenu then applies the kept size.
 */
package com.elberex.info.screens.materials

import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.dialogs.MaterialDownloadDialogProvider
import com.elberex.core.screens.material_list.ExpandableMaterialsComponentAdapter
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.downloadable.Downloadable
import com.elberex.screens.android.screen.list.AndroidListView

/**
 * The catalogue's groups of rows, with search and the download of the files listed in the menu,
 * and a text when nothing is there or found.
 */
class MaterialsView : AndroidListView<MaterialsPresenter, ExpandableMaterialsComponentAdapter>() {
    /**
     * Kept so getTitle returns the last title the presenter set.
     */
    private var title: String? = null
    private var downloadAllItem: MenuItem? = null
    /**
     * The last size the presenter sent, kept so a menu built later shows it; null keeps the item
     * hidden.
     */
    private var downloadAllSize: String? = null

    /**
     * The adapter gets the same configured minimal section count the presenter passes to its load,
     * and the presenter, which is the component click listener that row and sheet clicks reach.
     */
    override fun createAdapter() = ExpandableMaterialsComponentAdapter(
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java).configuration.minSectionCount, presenter
    )

    override fun getEmptyViewLayoutId(): Int = R.layout.layout_info_empty

    override fun isSwipeEnabled(): Boolean = true

    override fun getMenuResourceId(): Int = R.menu.menu_search

    override fun getTitle(): String? = title

    override fun setTitle(title: String) {
        this.title = title
        super.setTitle(title)
    }

    override fun prepareMenu(menu: Menu?) {
        // opened from the action bar as the events' search is, so that back closes it first (its query then cleared)
        menu?.findItem(R.id.search)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        (menu?.findItem(R.id.search)?.actionView as? SearchView)?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting does nothing more, since every change has already been sent; returning
            // true marks the submit as handled.
            override fun onQueryTextSubmit(query: String): Boolean = true

            override fun onQueryTextChange(newText: String): Boolean {
                // Sent on every keystroke; the presenter trims the text and ignores repeats.
                presenter.onSearchQueryChanged(newText)
                return true
            }
        })
        // Added in code with an empty title; showDownloadAllSize gives it its title and
        // visibility.
        downloadAllItem = menu?.add(Menu.NONE, R.id.action_download, Menu.NONE, "")
        showDownloadAllSize(downloadAllSize)
    }

    /** The menu's download of the files listed, with the [size] left to download (null: none, no download). */
    fun showDownloadAllSize(size: String?) {
        downloadAllSize = size
        downloadAllItem?.isVisible = size != null
        // The title is set only when there is a size; a hidden item keeps its old title.
        size?.let { downloadAllItem?.title = context.getString(R.string.profile_training_download_text, it) }
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        // Other items return false so the base view still handles them.
        if (item?.itemId != R.id.action_download) return false
        presenter.onDownloadAllClick()
        return true
    }

    /** The sheet of a file's download in [status] ("downloading", "paused"...); its buttons go to the presenter. */
    fun showDownloadSheet(status: String, title: String, downloadable: Downloadable) {
        val dialogs = BaseApp.getApplication().assembly.getInstance(MaterialDownloadDialogProvider::class.java)
        // A status not listed here, such as "not_downloaded", opens nothing, since the presenter
        // starts those downloads without a sheet; only the sheet of a downloaded file is given the
        // file itself.
        when (status) {
            "download" -> dialogs.showDeleteMaterialDialog(root, title, downloadable, presenter)
            "downloading" -> dialogs.showMaterialInDownloadingDialog(root, title, presenter)
            "in_queue" -> dialogs.showOnDownloadInQueueDialog(root, title, presenter)
            "paused" -> dialogs.showMaterialOnPauseDialog(root, title, presenter)
            "error_network" -> dialogs.showProblemsWithDownloadDialog(root, presenter)
        }
    }

    fun showNotEnoughSpace() {
        BaseApp.getApplication().assembly.getInstance(MaterialDownloadDialogProvider::class.java).showNotEnoughSpaceDialog(root, presenter)
    }

    fun showNoNetwork() {
        Notifier.notify(root, R.string.common_no_internet_connect_to_download_error_hint_text, Notifier.Length.LONG)
    }

    /** The file is downloading now, or waits behind others when [queued]. */
    fun showAddedToDownloads(queued: Boolean) {
        // queued comes from the presenter reading the queue before the download was added.
        Notifier.notify(root, if (queued) R.string.lp_added_to_downloads_queue_toast else R.string.lp_added_to_downloads_toast, Notifier.Length.LONG)
    }

    /** Shows [groups]; [found] tells that they are a search's results (for the text when there are none). */
    fun showGroups(groups: Map<ComponentData, List<ComponentData>>, found: Boolean) {
        // The empty text is set before the rows, so an empty result shows the right message:
        // nothing found for a search, else the category's empty text.
        emptyView?.findViewById<TextView>(R.id.empty_text)?.setText(if (found) R.string.info_search_nothing_found_text else R.string.info_empty_text)
        adapter.set(groups)
    }

    /** The list could not be loaded ([isPage]: the category is a page of its own, which the app does not show). */
    fun showError(isPage: Boolean) {
        emptyView?.findViewById<TextView>(R.id.empty_text)?.setText(if (isPage) R.string.info_category_page_text else R.string.common_internet_connect_error_alert_text)
        // Loading is marked as done and the rows are cleared, so the empty view with the error
        // text shows instead of the old rows.
        onDataLoaded()
        adapter.set(emptyMap())
    }
}
