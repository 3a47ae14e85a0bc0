/*
 * Holds the view for the offline widget and finds its title view lazily; it relies on
 * CommonWidgetHolder for binding.
 */
package com.elberex.profile.screens.dashboard.adapter.offline

import android.view.View
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder

/**
 * ViewHolder для offline widget
 */
class OfflineWidgetHolder(
    val view: View,
) : CommonWidgetHolder<WidgetData>(view) {

    private val title: TextView by lazy { itemView.findViewById(R.id.title) }

}
