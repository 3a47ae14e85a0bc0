/*
 * Shows one learning item in a MaterialComponentView and reports a tap on the whole row to the
 * dashboard listener, with the key "learning_items", the item's id and the bound data.
 */
package com.elberex.profile.screens.dashboard.adapter.learning_items

import android.view.View
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.view.MaterialComponentView
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class LearningItemsItemHolder(view: View, val clickListener: DashboardAdapter.WidgetClickListener) : CommonWidgetHolder<ComponentData>(view) {

    /**
     * This lookup runs eagerly at construction, so the inflated layout must contain material_view.
     */
    private val materialView: MaterialComponentView = view.findViewById(R.id.material_view)

    override fun onBind(actualData: ComponentData) {
        super.onBind(actualData)
        materialView.setMaterial(actualData)
    }

    /**
     * The listener is set once per holder but reads actualData at click time, so it reports the
     * item bound last. A tap before any bind, or on data without an IdComponent id, does nothing.
     */
    init {
        itemView.setOnClickListener {
            actualData?.let {
                (it.data[IdComponent::class.java] as? IdComponent)?.id?.let { learningItemId ->
                    clickListener.onWidgetClick("learning_items", learningItemId, it)
                }
            }
        }
    }

}
