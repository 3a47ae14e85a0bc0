package com.elberex.core.services.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/** Formats moments (milliseconds since the epoch) as dates and times in the user's locale. */
open class TimeHandler @Inject constructor() {

    /** Now, in seconds since the epoch (the unit of the server's expiry and resend times). */
    open fun getTime(): Long = System.currentTimeMillis() / 1000

    /** The date, e.g. "05.03.2024". */
    fun getFormattedDate(timeMs: Long): String = format("dd.MM.yyyy", timeMs)

    /** The time of day, e.g. "09:30". */
    fun getFormattedTime(timeMs: Long): String = format("HH:mm", timeMs)

    protected fun format(pattern: String, timeMs: Long): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeMs))
}
