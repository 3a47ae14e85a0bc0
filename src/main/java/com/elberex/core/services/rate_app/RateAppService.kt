/*
 * Keeps a count of negative events in private shared preferences, so it survives restarts.
 */
package com.elberex.core.services.rate_app

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Counts the user's experiences that speak against asking for an app rating now (an error, a
 * forced update); the rating request waits while there are any.
 */
@Singleton
class RateAppService @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE)

    val negativeEvents: Int get() = preferences.getInt(NEGATIVE, 0)

    fun onNegativeEvent() {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new count.
        preferences.edit().putInt(NEGATIVE, negativeEvents + 1).apply()
    }

    private companion object {
        const val NEGATIVE = "negative_events"
    }
}
