/*
 * Stores a single count in a private shared-preferences file, so the value outlives the process.
 */
package com.elberex.discover

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/** How many discover materials are new to the user, as last counted; kept across starts for the drawer badge. */
@Singleton
class DiscoverIsNewStorage @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("discover_is_new", Context.MODE_PRIVATE)

    /**
     * Returns 0 until a count has been stored.
     */
    fun getNewCount(): Int = preferences.getInt(KEY_COUNT, 0)

    fun setNewCount(count: Int) {
        // apply writes to disk later, but getNewCount sees the new value at once.
        preferences.edit().putInt(KEY_COUNT, count).apply()
    }

    private companion object {
        const val KEY_COUNT = "count"
    }
}
