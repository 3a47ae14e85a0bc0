/*
 * Binds a title row and, in layouts that also have a description view, the description, which is
 * hidden when missing or empty.
 */
package com.elberex.core.view.adapters.u441omponent_holders

import android.view.View
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.gone
import com.elberex.core.visible

/**
 * A title row: the TitleComponent in R.id.title and, when the layout has R.id.description, the
 * DescriptionComponent there (hidden when there is none).
 */
class TitleHolder(itemView: View) : ComponentHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.title)
    /**
     * Null when the layout has no description id, so the apply block below is skipped.
     */
    private val description: TextView? = itemView.findViewById(R.id.description)

    override fun refreshState(actualData: ComponentData) {
        title.text = actualData[TitleComponent::class.java]?.title
        val text = actualData[DescriptionComponent::class.java]?.description
        description?.apply {
            // Visibility is set on every refresh, so a reused holder shows or hides the
            // description for the new row.
            if (text.isNullOrEmpty()) gone() else visible()
            this.text = text
        }
    }
}
