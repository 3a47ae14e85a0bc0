/*
 * Shows a favorite ComponentData item in a MaterialComponentView and reports clicks to the
 * presenter under the "favorites" key. Two click targets send different extra data, but both need
 * an IdComponent in the item's data.
 */
package com.elberex.core.screens.profile.progress.favorites

import android.view.View
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.screens.profile.BaseProfileMainPresenter
import com.elberex.core.view.MaterialComponentView

class FavoriteHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>,
    val callback: (Any?) -> Unit
) : ComponentHolder(view) {

    private val materialView by lazy { itemView.findViewById<MaterialComponentView>(R.id.material_view) }

    init {
        // A tap on the card container passes FavoriteClickArguments and the constructor's
        // callback. If the item has no IdComponent, the tap does nothing.
        itemView.findViewById<View>(R.id.favorite_card_container).setOnClickListener {
            (actualData.data.get(IdComponent::class.java) as? IdComponent)
                ?.let { idData -> presenter.onWidgetClick("favorites", idData.id, FavoriteClickArguments(actualData, "favorites"), callback) }
        }
        // A tap on the rest of the item passes the raw ComponentData with no callback.
        itemView.setOnClickListener {
            (actualData.data.get(IdComponent::class.java) as? IdComponent)
                ?.let { idData -> presenter.onWidgetClick("favorites", idData.id, actualData) }
        }
    }

    override fun refreshState(item: ComponentData) {
        itemView.findViewById<MaterialComponentView>(R.id.material_view).setMaterial(item)
    }
}
