/*
 * Keeps two counters in the private shared preferences file "events_module", so they outlive the
 * process. A key never written reads as 0, and each assignment is written through apply.
 */
package com.elberex.events.services

import android.content.Context
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/** The numbers of new events and new plans, as last counted, kept across starts. */
@Singleton
class EventsModuleStorage @Inject constructor(@AppContext context: Context) {
    private val preferences = context.getSharedPreferences("events_module", Context.MODE_PRIVATE)

    var countNewEvents: Int
        get() = preferences.getInt(KEY_EVENTS, 0)
        set(value) = preferences.edit().putInt(KEY_EVENTS, value).apply()

    var countNewPlans: Int
        get() = preferences.getInt(KEY_PLANS, 0)
        set(value) = preferences.edit().putInt(KEY_PLANS, value).apply()

    /** One new event less (never below 0). */
    fun decrementCountNewEvents() {
        // Clamped, so a decrement at 0 stays at 0 instead of going to -1.
        countNewEvents = (countNewEvents - 1).coerceAtLeast(0)
    }

    /**
     * Same clamping as decrementCountNewEvents, for the plans counter.
     */
    fun decrementCountNewPlans() {
        countNewPlans = (countNewPlans - 1).coerceAtLeast(0)
    }

    private companion object {
        const val KEY_EVENTS = "count_new_events"
        const val KEY_PLANS = "count_new_plans"
    }
}
