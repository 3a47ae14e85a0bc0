/*
 * Shows the name of the learning item to continue and reports a tap on it to the dashboard's click
 * listener.
 */
package com.elberex.profile.screens.dashboard.adapter.continue_

import android.view.View
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.view.results_widget.ContinueData
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

/** The "continue learning" button: it opens the learning item the user stopped in. */
class ContinueWidgetHolder(view: View, clickListener: DashboardAdapter.WidgetClickListener) :
    CommonWidgetHolder<WidgetData>(view) {

    private val title: TextView = itemView.findViewById(R.id.title)

    init {
        // A tap sends the "continue_learning" key with the item's id and data; with no
        // ContinueData bound, the tap does nothing.
        itemView.setOnClickListener {
            (actualData as? ContinueData)?.let { clickListener.onWidgetClick("continue_learning", it.id, it) }
        }
    }

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)
        // Data other than ContinueData sets the text to null, leaving the title empty.
        title.text = (actualData as? ContinueData)?.name
    }
}
