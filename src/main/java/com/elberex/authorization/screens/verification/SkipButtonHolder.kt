/*
 * Holds a skip button in a component-driven list: a click reports the holder's current actualData
 * to OnComponentClickListener as "click". refreshState changes nothing on screen, so the button
 * shows only what its layout defines.
 */
package com.elberex.authorization.screens.verification

import android.view.View
import android.widget.TextView

import com.elberex.authorization.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class SkipButtonHolder(view: View, clickListener: OnComponentClickListener) : ComponentHolder(view) {

    private val skipButton by lazy { view.findViewById<TextView>(R.id.skip_button) }

    init {
        skipButton.setOnClickListener {
            val actualData = actualData ?: return@setOnClickListener
            clickListener.onComponentClick(actualData, "click")
        }
    }

    override fun refreshState(actualData: ComponentData) {
    }

}
