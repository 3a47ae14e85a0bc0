/*
 * Shows one item of a learning program in a MaterialComponentView. A tap reports the item to the
 * presenter under the "learning_items" key with its id and data.
 */
package com.elberex.core.screens.profile.progress.learning_program

import android.view.View
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.screens.profile.BaseProfileMainPresenter
import com.elberex.core.view.MaterialComponentView
import com.elberex.screens.android.screen.list.ScreenViewHolder

class LearningProgramItemHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ScreenViewHolder<ComponentData, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

    /**
     * Looked up once, when the holder is built, and reused on every bind.
     */
    private val materialView: MaterialComponentView = view.findViewById(R.id.material_view)

    init {
        // If the item has no IdComponent in its data, the tap does nothing.
        itemView.setOnClickListener {
            (actualData.data.get(IdComponent::class.java) as? IdComponent)
                ?.let { idData -> presenter.onWidgetClick("learning_items", idData.id, actualData) }
        }
    }

    override fun refreshState(item: ComponentData) {
        materialView.setMaterial(item)
    }
}
