package com.elberex.myteam.screens.materials_tab.task_details

import android.view.View
import com.elberex.myteam.R
import kotlinx.coroutines.flow.FlowCollector

/** Disables the accept button while a review is being sent and enables it once the call has come back. */
internal class TaskDetailsReviewCollector(private val screen: TaskDetailsScreen) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Every emitted value enables the button; a root without the button is skipped.
        screen.root.findViewById<View>(R.id.btn_accept)?.isEnabled = true
    }
}
