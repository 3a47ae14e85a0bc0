/*
 * Shows one deadline component in a MaterialComponentView and turns taps on the whole row into
 * dashboard clicks.
 */
package com.elberex.profile.screens.dashboard.adapter.deadline_content

import android.view.View
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.view.MaterialComponentView
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

internal class DeadlineContentItemHolder(
    view: View,
    clickListener: DashboardAdapter.WidgetClickListener
)
    : CommonWidgetHolder<ComponentData>(view) {

    private val materialView: MaterialComponentView =
        view.findViewById(R.id.material_view)

    /**
     * The listener is set once per holder but reads actualData when the tap happens, so it follows
     * each rebind. A tap before the first bind, or on data without an IdComponent, does nothing.
     */
    init {
        itemView.setOnClickListener {
            actualData?.let { data ->
                val component = data.data.get(IdComponent::class.java) as? IdComponent
                component?.let { clickListener.onWidgetClick("entities_with_passing_date", it.id, actualData) }
            }
        }
    }

    override fun onBind(actualData: ComponentData) {
        super.onBind(actualData)
        materialView.setMaterial(actualData)
    }
}
