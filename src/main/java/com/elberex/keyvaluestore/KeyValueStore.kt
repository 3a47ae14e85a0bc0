/*
 * Keeps boolean flags in one private SharedPreferences file named by PREFERENCES.
 */
package com.elberex.keyvaluestore

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/** Small settings of the app kept on the device by key (e.g. "haptics"), in its preferences. */
@Singleton
class KeyValueStore @Inject constructor(private val context: Context) {
    /**
     * A getter, so the preferences object is looked up from the context on every call rather than
     * held in a field.
     */
    private val preferences get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun setBoolean(key: String, value: Boolean) {
        // apply() changes the in-memory values at once and writes them to disk in the background.
        preferences.edit().putBoolean(key, value).apply()
    }

    /** The value of [key]; false when it was never set. */
    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    private companion object {
        const val PREFERENCES = "key_value_store"
    }
}
