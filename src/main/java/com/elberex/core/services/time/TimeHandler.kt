/*
 * Formats epoch-second timestamps with SimpleDateFormat in the default locale and time zone;
 * subclasses add patterns through the protected format helper.
 */
package com.elberex.core.services.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/** Formats moments (seconds since the epoch, as the server sends them) as dates and times in the user's locale. */
open class TimeHandler @Inject constructor() {

    /** Now, in seconds since the epoch (the unit of the server's expiry and resend times). */
    open fun getTime(): Long = System.currentTimeMillis() / 1000

    /** The date of [timeSec] (seconds), e.g. "05.03.2024". */
    fun getFormattedDate(timeSec: Long): String = format("dd.MM.yyyy", timeSec * 1000)

    /** The time of day of [timeSec] (seconds), e.g. "09:30". */
    fun getFormattedTime(timeSec: Long): String = format("HH:mm", timeSec * 1000)

    /**
     * A new formatter per call, since SimpleDateFormat instances must not be shared between
     * threads without locking.
     */
    protected fun format(pattern: String, timeMs: Long): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeMs))
}
