/*
 * Keeps the state of a code request across screens in a private preferences file. Each item and
 * channel has its own key, built as prefix plus type, so "email" and "phone" requests do not
 * overwrite each other. The typed input has one key shared by both channels, so clearing either
 * channel removes it.
 */
package com.elberex.authorization.services.restore

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What a code request leaves for the next screens, per channel ("email", "phone"): the typed
 * login or address, when the code expires, when another may be asked for (seconds since the
 * epoch), and whether the code was sent.
 */
@Singleton
class RestoreResourceManager @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("restore_resources", Context.MODE_PRIVATE)

    fun saveStoredInput(input: String) = preferences.edit().putString(INPUT, input).apply()

    fun getStoredInput(): String = preferences.getString(INPUT, null).orEmpty()

    /**
     * Key example: type "phone" gives "expire_phone".
     */
    fun saveExpireTime(type: String, time: Long) = preferences.edit().putLong("$EXPIRE$type", time).apply()

    fun saveEndTime(type: String, time: Long) = preferences.edit().putLong("$END$type", time).apply()

    /** 0 when no code was asked for on [type]. */
    fun getEndTime(type: String): Long = preferences.getLong("$END$type", 0)

    fun dataHasSent(type: String) = preferences.edit().putBoolean("$SENT$type", true).apply()

    fun didDataSend(type: String): Boolean = preferences.getBoolean("$SENT$type", false)

    /** Forgets everything kept for [type], and the typed input. */
    fun clear(type: String) {
        // All removals go into one edit and are applied together.
        preferences.edit().remove("$EXPIRE$type").remove("$END$type").remove("$SENT$type").remove(INPUT).apply()
    }

    private companion object {
        const val INPUT = "input"
        const val EXPIRE = "expire_"
        const val END = "end_"
        const val SENT = "sent_"
    }
}
