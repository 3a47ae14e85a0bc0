package com.elberex.core.services.time

import android.content.Context
import android.text.format.DateFormat
import javax.inject.Inject
import javax.inject.Singleton

/** The app's [TimeHandler], with the longer forms that headers and titles show. */
@Singleton
class ElberexTimeHandler @Inject constructor() : TimeHandler() {

    /** The date with the month's name and the full year, e.g. "5 March 2024". */
    fun getDateWithYYYY(timeMs: Long): String = format("d MMMM yyyy", timeMs)

    /** The time first, then the date, e.g. "09:30, 5 March 2024" (24- or 12-hour as the device is set). */
    fun getDateWithTimeFirst(context: Context, timeMs: Long): String {
        val time = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
        return format("$time, d MMMM yyyy", timeMs)
    }
}
