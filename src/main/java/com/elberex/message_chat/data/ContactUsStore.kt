/*
 * Keeps the support-form draft and the last contact time in the private "contact_us"
 * SharedPreferences, so they live across app starts. Writes use apply, which updates memory at
 * once and saves to disk in the background.
 */
package com.elberex.message_chat.data

import android.content.Context
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The user's draft to support (subject and message) and when they last wrote (seconds since the
 * epoch), kept across starts.
 */
@Singleton
class ContactUsStore @Inject constructor(@AppContext context: Context) {
    private val preferences = context.getSharedPreferences("contact_us", Context.MODE_PRIVATE)

    /**
     * An empty stored string reads as null, the same as one never stored.
     */
    fun getLastSubject(): String? = preferences.getString(SUBJECT, null)?.takeIf { it.isNotEmpty() }

    fun setLastSubject(subject: String) = preferences.edit().putString(SUBJECT, subject).apply()

    fun getLastMessage(): String? = preferences.getString(MESSAGE, null)?.takeIf { it.isNotEmpty() }

    fun setLastMessage(message: String) = preferences.edit().putString(MESSAGE, message).apply()

    /** Forgets the draft (subject and message) once it was sent. */
    fun clearLastMessage() = preferences.edit().remove(SUBJECT).remove(MESSAGE).apply()

    /** When the user last wrote to support, in seconds; null when never. */
    fun getLastContactDate(): Long? = preferences.getLong(DATE, 0L).takeIf { it > 0 }

    /**
     * A value of 0 or less reads back as null from getLastContactDate.
     */
    fun setLastContactDate(seconds: Long) = preferences.edit().putLong(DATE, seconds).apply()

    /**
     * Preference keys; renaming one loses the values already stored under the old name.
     */
    private companion object {
        const val SUBJECT = "subject"
        const val MESSAGE = "message"
        const val DATE = "last_contact_date"
    }
}
