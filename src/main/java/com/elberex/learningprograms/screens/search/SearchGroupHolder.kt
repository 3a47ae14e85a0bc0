/*
 * Binds a search group header: a title and an expand toggle whose label switches between the
 * expand and hide strings. Tapping the toggle first tells the adapter the current expanded state
 * and position. It then flips the IsExpandedComponent flag on the bound data and finally reports a
 * show-all click to the component listener.
 */
package com.elberex.learningprograms.screens.search

import android.view.View
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsExpandedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentExpandableHolder
import com.elberex.core.data.components.ExpandClickListener
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.learning_programs.R

class SearchGroupHolder(
    view: View,
    componentClickListener: OnComponentClickListener,
    expandClickListenerListener: ExpandClickListener
    ) : ComponentExpandableHolder(view) {

    private val title by lazy { view.findViewById<TextView>(R.id.text_title) }

    private val expand by lazy { view.findViewById<TextView>(R.id.text_expand_state) }

    init {
        expand.setOnClickListener {
            // Called before the flag is toggled below, so the listener receives the state as it
            // was before this tap.
            expandClickListenerListener.onExpandClick(isExpanded, bindingAdapterPosition)
            if (!isExpanded) {
                (actualData as ComponentData) += IsExpandedComponent
            } else {
                (actualData as ComponentData) -= IsExpandedComponent
            }
            componentClickListener.onComponentClick(actualData as ComponentData, SearchAdapter.ACTION_SHOW_ALL_CLICK)
        }
    }

    override fun refreshStateComponent(actualData: ComponentData) {
        title.text = actualData[TitleComponent::class.java]?.title
        if (canExpand()) {
            expand.isVisible = true
            if (isExpanded) {
                expand.text = itemView.context.getString(R.string.common_hide_full_description_text)
            } else {
                expand.text = itemView.context.getString(R.string.common_expand_button)
            }
        } else {
            // Invisible rather than gone, so the toggle keeps its space in the layout when the
            // group cannot expand.
            expand.isInvisible = true
        }
    }


}
