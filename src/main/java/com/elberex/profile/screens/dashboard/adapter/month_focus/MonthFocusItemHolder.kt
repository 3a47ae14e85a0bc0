/*
 * Binds one month-focus item into a MaterialComponentView and turns taps into dashboard callbacks
 * tagged "month_focus". A tap on the row sends the item's id and an InfoPair built from its type
 * string. A tap on the likes icon sends no id, the fixed label "discover", and a refresh callback
 * that rebinds this holder with the data the receiver passes back. Both listeners read actualData
 * when clicked.
 */
package com.elberex.profile.screens.dashboard.adapter.month_focus

import android.view.View
import android.widget.ImageView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.screens.profile.progress.month_focus.adapter.PairData
import com.elberex.core.view.MaterialComponentView
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class MonthFocusItemHolder(val view: View, val clickListener: DashboardAdapter.WidgetClickListener) : CommonWidgetHolder<ComponentData>(view) {

    /**
     * These view-type codes are shared with MonthFocusAdapter, where they are only compared for
     * equality, and the values skip 3.
     */
    companion object {
        const val interview = 0
        const val discover = 1
        const val test = 2
        const val info = 4
        const val learningProgram = 5
    }

    private val materialView = view.findViewById<MaterialComponentView>(R.id.material_view)

    /**
     * Although declared lazy, it is resolved during construction, because init sets its click
     * listener.
     */
    private val likesIcon: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.likes_icon)
    }

    override fun onBind(actualData: ComponentData) {
        super.onBind(actualData)
        materialView.setMaterial(actualData)
    }

    /**
     * As an inner class, each instance keeps a reference to this holder, and refresh is how a
     * receiver pushes new data back.
     */
    inner class InfoPair(monthFocus: String, var actualData: ComponentData, val refresh: (value: ComponentData) -> Unit) : PairData(monthFocus)

    init {
        /**
         * A row tap needs both an IdComponent id and a type string, and if either is missing
         * nothing is sent. Its refresh callback does nothing.
         */
        itemView.setOnClickListener {
            actualData?.let {
                (it.data[IdComponent::class.java] as? IdComponent)?.id?.let { monthFocusId ->
                    (it.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type?.let { type ->
                        clickListener.onWidgetClick("month_focus", monthFocusId, InfoPair(type, it) { })
                    }
                }
            }
        }
        likesIcon.setOnClickListener {
            actualData?.let {
                // Here refresh calls onBind, so the material view redraws with the data handed
                // back.
                clickListener.onWidgetClick("month_focus", null, InfoPair("discover", it) { data ->
                    onBind(data)
                })
            }
        }
    }

}
