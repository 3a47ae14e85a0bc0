/*
 * Header row of the KPI group. The title is the fixed KPI caption, followed by ", " and the plural
 * points text when a PointsComponent is present. The expand button is shown only when canExpand()
 * is true and is labelled by the current expanded state. A click on it hands the position and
 * state to the adapter's callback.
 */
package com.elberex.rating.screens.detalization.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.components.ComponentExpandableHolder
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.visible
import com.elberex.rating.R

class KpiGroupHolder(view: View, expandClickListener: (adapterPosition: Int, isExpanded: Boolean) -> Unit) :
    ComponentExpandableHolder(view) {

    private val title: TextView by lazy { view.findViewById<TextView>(R.id.title) }
    private val expand: TextView by lazy { view.findViewById<TextView>(R.id.expand) }

    init {
        expand.setOnClickListener {
            // Reports its position in its own adapter and the expanded state. The adapter decides
            // whether to collapse or expand.
            expandClickListener(bindingAdapterPosition, isExpanded)
        }
    }

    override fun refreshStateComponent(actualData: ComponentData) {
        val componentPoints = actualData.data[PointsComponent::class.java] as? PointsComponent
        // For example, a PointsComponent with 7 points gives ", " plus the plural string for 7;
        // with no component, orEmpty yields an empty suffix, so the title is the caption alone.
        val scoresString = componentPoints?.let {
            ", " + itemView.context.quantityString(R.plurals.achievements_scores, componentPoints.points, componentPoints.points)
        }.orEmpty()
        title.text = itemView.context.getString(R.string.myresults_kpi_title) + scoresString
        if (canExpand()) {
            expand.visible()
            if (isExpanded) {
                expand.setText(com.elberex.core.R.string.common_roll_up_button)
            } else {
                expand.setText(com.elberex.core.R.string.common_expand_button)
            }
        } else {
            // A group that cannot expand hides the button with GONE, so it takes no space.
            expand.gone()
        }
    }
}
