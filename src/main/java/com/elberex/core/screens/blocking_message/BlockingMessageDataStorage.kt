/*
 * Keeps one boolean in the private "blocking_message" preferences; it reads false until it is set.
 * apply() writes in the background, so the value is readable at once and reaches disk later.
 */
package com.elberex.core.screens.blocking_message

import android.content.Context
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Whether the server said that blocking messages wait for the user (kept in preferences).
 */
@Singleton
class BlockingMessageDataStorage @Inject constructor(@AppContext context: Context) {
    private val preferences = context.getSharedPreferences("blocking_message", Context.MODE_PRIVATE)

    fun setBlockingMessageFlag(value: Boolean) {
        preferences.edit().putBoolean(FLAG, value).apply()
    }

    fun hasBlockingMessage(): Boolean = preferences.getBoolean(FLAG, false)

    private companion object {
        const val FLAG = "has_blocking_message"
    }
}
