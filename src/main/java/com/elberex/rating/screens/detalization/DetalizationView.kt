/*
 * Shows the rating details in one list made of two adapters joined in order: the detail rows, then
 * the KPI groups. The presenter calls showDetails to fill both, or showNetworkError after a failed
 * load. Swipe to refresh is enabled.
 */
package com.elberex.rating.screens.detalization

import androidx.recyclerview.widget.ConcatAdapter
import com.elberex.core.app.BaseApp
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.adapters.header_expandable.Category
import com.elberex.rating.R
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.rating.screens.detalization.holders.KpiExpandableAdapter
import com.elberex.screens.android.screen.list.AndroidListView

/** The rating details list: the rows of [DetalizationAdapter], then the user's KPI group. */
class DetalizationView : AndroidListView<DetalizationPresenter, ConcatAdapter>() {

    /**
     * Both adapters are set only in createAdapter, so calling showDetails before the adapter
     * exists would throw.
     */
    private lateinit var rows: DetalizationAdapter
    private lateinit var kpi: KpiExpandableAdapter

    override fun createAdapter(): ConcatAdapter {
        val assembly = BaseApp.getApplication().assembly
        rows = DetalizationAdapter(presenter, assembly.getInstance(ElberexTimeHandler::class.java))
        // The configuration's minSectionCount is passed to the KPI adapter unchanged.
        kpi = KpiExpandableAdapter(assembly.getInstance(ConfigurationManager::class.java).configuration.minSectionCount, presenter)
        return ConcatAdapter(rows, kpi)
    }

    override fun isSwipeEnabled(): Boolean = true

    override fun getTitle(): String = context.getString(R.string.achievements_detalization_title)

    fun showDetails(header: HeaderBean, sections: Map<Category, List<RatingMaterialModel>>) {
        rows.set(header, sections)
        kpi.set(header.mappedKPI)
    }

    fun showNetworkError() {
        onDataLoaded()
        // The base list view's onDataLoaded is still called, and then the connection error shows
        // as a long notice on root.
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }
}
