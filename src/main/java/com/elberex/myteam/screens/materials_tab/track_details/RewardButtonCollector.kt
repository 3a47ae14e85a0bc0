/*
 * Drives the floating reward button from a Boolean flow: each true shows it and each false hides
 * it, so the latest value wins.
 */
package com.elberex.myteam.screens.materials_tab.track_details

import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.flow.FlowCollector

/** Shows the reward button while the manager may reward the member. */
internal class RewardButtonCollector(private val button: FloatingActionButton) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) button.show() else button.hide()
    }
}
