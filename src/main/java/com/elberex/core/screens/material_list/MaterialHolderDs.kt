/*
 * Binds a ComponentData item into a MaterialComponentView row. refreshState passes the holder's
 * stored data to the view, and a click hands that same data to the injected MaterialClickListener.
 */
package com.elberex.core.screens.material_list

import android.view.View
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.view.MaterialComponentView
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class MaterialHolderDs(itemView: View,
                       clickListener: MaterialClickListener,
                       presenter: Presenter<*, *, *, *>
) : ExpandableViewHolder<Presenter<*, *, *, *>>(itemView, presenter) {

    /**
     * Looked up lazily, on the first refreshState.
     */
    private val materialView: MaterialComponentView by lazy { itemView.findViewById<MaterialComponentView>(R.id.material_view) }

    init {
        itemView.setOnClickListener {
            clickListener.onClick(getData())
        }
    }


    /**
     * Casts the base holder's actualData and throws ClassCastException if the bound item is not
     * ComponentData.
     */
    fun getData(): ComponentData {
        return actualData as ComponentData
    }

    override fun refreshState(actualData: Any) {
        // Reads the stored data through getData instead of using the parameter.
        materialView.setMaterial(getData())
    }

    fun getString(resId: Int): String {
        return itemView.context.getString(resId)
    }
}
