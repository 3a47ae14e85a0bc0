/*
 * Shows the last-active value of a dashboard widget in the widget's title text; for any other kind
 * of WidgetData, only the base bind runs.
 */
package com.elberex.profile.screens.dashboard.adapter.last_active

import android.view.View
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.view.results_widget.LastActiveData
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class LastActiveWidgetHolder(view: View, listener: DashboardAdapter.WidgetClickListener) :
    CommonWidgetHolder<WidgetData>(view) {

    private val widgetTitle: TextView by lazy {
        itemView.findViewById(R.id.widget_title)
    }

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)
        (actualData as? LastActiveData)?.let {
            widgetTitle.setText(it.lastActive)
        }
    }

}
