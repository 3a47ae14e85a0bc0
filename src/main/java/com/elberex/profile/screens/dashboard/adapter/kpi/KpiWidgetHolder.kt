/*
 * Shows the KPI title and the user's points, and reports a tap on the row to the dashboard.
 */
package com.elberex.profile.screens.dashboard.adapter.kpi

import android.view.View
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.screens.kpi.dto.KpiInformation
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

/** The KPI widget: the user's KPI points (the dashboard binds it without its name); a tap opens the KPI results. */
class KpiWidgetHolder(view: View, clickListener: DashboardAdapter.WidgetClickListener) :
    CommonWidgetHolder<WidgetData>(view) {

    private val title: TextView = itemView.findViewById(R.id.title)
    private val value: TextView = itemView.findViewById(R.id.value)

    init {
        // The whole row is clickable and sends only the "kpi" key.
        itemView.setOnClickListener { clickListener.onWidgetClick("kpi", null, null) }
    }

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)
        // The title is always this string resource; a title passed to the two-argument onBind is
        // dropped by the base class before it gets here.
        title.setText(R.string.myresults_kpi_title)
        // Shown as points / maxPoints, e.g. 40 / 100; other data sets null, which clears the text.
        value.text = (actualData as? KpiInformation)?.let { "${it.points} / ${it.maxPoints}" }
    }
}
