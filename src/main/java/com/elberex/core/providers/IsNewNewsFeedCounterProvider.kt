/*
 * Keeps one integer in private shared preferences that survives restarts. add increases it, clear
 * zeroes it, and get reads it with a default of 0.
 */
package com.elberex.core.providers

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * How many news-feed items arrived by push since the count was last cleared; kept across starts.
 */
@Singleton
class IsNewNewsFeedCounterProvider @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("news_feed_counter", Context.MODE_PRIVATE)

    fun get(): Int = preferences.getInt(KEY_COUNT, 0)

    fun add(count: Int) {
        // Adds to the stored value, so a stored 2 followed by add(3) stores 5, and a negative
        // count lowers it. apply writes in the background.
        preferences.edit().putInt(KEY_COUNT, get() + count).apply()
    }

    /** The feed was opened: no item is new any more. */
    fun clear() {
        preferences.edit().putInt(KEY_COUNT, 0).apply()
    }

    private companion object {
        const val KEY_COUNT = "count"
    }
}
