/*
 * Binds one filter option row made of a title and a clear button. Both forward the bound
 * ComponentData to the listener: a title tap selects the option, and a clear tap is tagged
 * FilterPresenter.ClickClear.
 */
package com.elberex.core.screens.filter

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsEnabledComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class FilterSelectOptionHolder(
    view: View,
    val clickListener: OnComponentClickListener
) : ComponentHolder(view) {
    private val title = itemView.findViewById<TextView>(R.id.item)
    private val clear = itemView.findViewById<View>(R.id.clear)

    init {
        title.setOnClickListener {
            clickListener.onComponentClick(actualData)
        }
        clear.setOnClickListener {
            clickListener.onComponentClick(actualData, FilterPresenter.ClickClear)
        }
    }

    /**
     * Disabled options are dimmed to 0.6 alpha, and the clear button copies the title's enabled
     * state and alpha. Clear is shown only for a selected item while the row view itself is
     * enabled.
     */
    override fun refreshState(actualData: ComponentData) {
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        title.isEnabled = actualData.contains(IsEnabledComponent)
        title.alpha = if (title.isEnabled) 1.0f else 0.6f
        clear.isVisible = itemView.isEnabled && actualData.contains(IsSelectedComponent)
        clear.isEnabled = title.isEnabled
        clear.alpha = title.alpha
    }
}
