/*
 * Row for a single KPI entry, filled from a ComponentData map: the title comes from
 * TitleComponent, ClickableComponent toggles an indicator, and the description shows points plus
 * an optional relative timestamp. Clicks pass the bound data with ACTION_ITEM_CLICK to the
 * listener. The time handler and the views are resolved lazily on first use.
 */
package com.elberex.rating.screens.detalization.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentExpandableHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.visible
import com.elberex.rating.R

class KpiItemHolder(view: View, listener: OnComponentClickListener) : ComponentExpandableHolder(view) {

    private val timeHandler: ElberexTimeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    }

    private val title: TextView by lazy { view.findViewById<TextView>(R.id.title) }
    private val description: TextView by lazy { view.findViewById<TextView>(R.id.description) }
    private val clickableIndicator by lazy { view.findViewById<View>(R.id.clickable_indicator) }

    init {
        itemView.setOnClickListener {
            // The cast assumes the holder has already been bound with ComponentData; the click is
            // forwarded whether or not the item carries a ClickableComponent.
            listener.onComponentClick(actualData as ComponentData, KpiExpandableAdapter.ACTION_ITEM_CLICK)
        }
    }

    /**
     * Only components present in the map change the row. For example, 4 points with a timestamp
     * give the plural text for 4, then ", " and the relative date with time; without a timestamp
     * only the points text is shown. Without a PointsComponent the description is left as it was,
     * and without a TitleComponent the title keeps its earlier text.
     */
    override fun refreshStateComponent(actualData: ComponentData) {
        (actualData.data[TitleComponent::class.java] as? TitleComponent)?.let {
            title.text = it.title
        }
        // The indicator is only a visual hint; the ClickableComponent check does not affect the
        // click listener set in init.
        if (actualData.data[ClickableComponent::class.java] is ClickableComponent) {
            clickableIndicator.visible()
        } else {
            clickableIndicator.gone()
        }
        (actualData.data[PointsComponent::class.java] as? PointsComponent)?.let { pointsComponent ->
            description.text = itemView.context.quantityString(
                R.plurals.achievements_scores,
                pointsComponent.points,
                pointsComponent.points
            ) + if (actualData.data[TimestampComponent::class.java] is TimestampComponent) {
                ", " +
                        timeHandler.getRelativeDateWithTime(
                            itemView.context,
                            (actualData.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs ?: 0
                        )
            } else {
                ""
            }
        }
    }

}
