/*
 * Binds one option row and reports taps to the listener with actualData as read at tap time, so a
 * recycled holder reports the row it now shows. The check or radio mark is taken from the platform
 * theme attribute on each bind.
 */
package com.elberex.core.screens.filter

import android.view.View
import android.widget.CheckedTextView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsEnabledComponent
import com.elberex.core.data.IsMultipleChoiceComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

/**
 * A choosable option of the filter screen: a radio mark in a single-choice group, a check mark
 * otherwise. Options that are not available are dimmed and ignore clicks.
 */
class FilterOptionHolder(
    view: View,
    private val clickListener: OnComponentClickListener
) : ComponentHolder(view) {
    private val title = itemView.findViewById<CheckedTextView>(R.id.title)

    init {
        itemView.setOnClickListener {
            if (actualData.contains(IsEnabledComponent)) clickListener.onComponentClick(actualData)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        title.text = actualData[TitleComponent::class.java]?.title
        val indicator = if (actualData.contains(IsMultipleChoiceComponent)) {
            android.R.attr.listChoiceIndicatorMultiple
        } else {
            android.R.attr.listChoiceIndicatorSingle
        }
        val drawable = with(itemView.context.obtainStyledAttributes(intArrayOf(indicator))) {
            // The typed array is recycled once the drawable is read.
            getDrawable(0).also { recycle() }
        }
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        // CheckedTextView draws the mark's checked state from isChecked.
        title.isChecked = actualData.contains(IsSelectedComponent)
        title.isEnabled = actualData.contains(IsEnabledComponent)
        // Disabled rows are drawn at 60% opacity.
        title.alpha = if (title.isEnabled) 1.0f else 0.6f
    }
}
