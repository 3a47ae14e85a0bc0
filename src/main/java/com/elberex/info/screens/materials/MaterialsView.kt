package com.elberex.info.screens.materials

import android.view.Menu
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.material_list.ExpandableMaterialsComponentAdapter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.screens.android.screen.list.AndroidListView

/** The catalogue's groups of rows, with search in the menu and a text when nothing is there or found. */
class MaterialsView : AndroidListView<MaterialsPresenter, ExpandableMaterialsComponentAdapter>() {
    private var title: String? = null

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
        (menu?.findItem(R.id.search)?.actionView as? SearchView)?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = true

            override fun onQueryTextChange(newText: String): Boolean {
                presenter.onSearchQueryChanged(newText)
                return true
            }
        })
    }

    /** Shows [groups]; [found] tells that they are a search's results (for the text when there are none). */
    fun showGroups(groups: Map<ComponentData, List<ComponentData>>, found: Boolean) {
        emptyView?.findViewById<TextView>(R.id.empty_text)?.setText(if (found) R.string.info_search_nothing_found_text else R.string.info_empty_text)
        adapter.set(groups)
    }

    /** The list could not be loaded ([isPage]: the category is a page of its own, which the app does not show). */
    fun showError(isPage: Boolean) {
        emptyView?.findViewById<TextView>(R.id.empty_text)?.setText(if (isPage) R.string.info_category_page_text else R.string.common_internet_connect_error_alert_text)
        onDataLoaded()
        adapter.set(emptyMap())
    }
}
