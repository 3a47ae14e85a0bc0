/*
 * Reuses the events list view for the plans tab and changes only its title.
 */
package com.elberex.events.screens.planing

import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.string
import com.elberex.events.R
import com.elberex.events.screens.events.EventsAndroidView
import javax.inject.Inject

/** The plans tab's list: the events list under the plans' own title. */
class PlansAndroidView @Inject constructor(@IsTablet isTablet: Boolean) : EventsAndroidView<PlansPresenter>(isTablet) {
    /**
     * The title comes from the plans' string resource, not from the events list's.
     */
    override fun getTitle() = context.string(R.string.events_plans_title)
}
