/*
 * Shows the KPI groups in an expandable list with pull to refresh. The presenter passes each
 * loaded map to show.
 */
package com.elberex.results.screens.kpi.category

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.rating.screens.detalization.holders.KpiExpandableAdapter
import com.elberex.results.R
import com.elberex.screens.android.screen.list.AndroidListView

/** The KPI list, refreshed by a pull. */
class KpiCategoriesView : AndroidListView<KpiCategoriesPresenter, KpiExpandableAdapter>() {

    /**
     * The adapter reads minSectionCount from the app configuration once, when it is created, and
     * sends row taps to the presenter.
     */
    override fun createAdapter() = KpiExpandableAdapter(
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java).configuration.minSectionCount, presenter
    )

    override fun isSwipeEnabled(): Boolean = true

    override fun getTitle(): String = context.getString(R.string.myresults_kpi_title)

    fun show(groups: Map<ComponentData, List<ComponentData>>) {
        // Hands the whole map to the adapter; a failed load arrives here as an empty map.
        adapter.set(groups)
    }
}
