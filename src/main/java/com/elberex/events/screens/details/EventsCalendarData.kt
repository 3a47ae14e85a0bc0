/*
 * Stores one target timestamp and a snapshot of the current time, and gives day-of-month, month
 * name, a time string and a same-day check for that target. Every getter reads state set by the
 * latest setTarget, so call setTarget first.
 */
package com.elberex.events.screens.details

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Singleton

@Singleton
class EventsCalendarData {

    private val target: Calendar = Calendar.getInstance()
    private val now: Calendar = Calendar.getInstance()
    private val date: Date = Date()

    private val months = DateFormatSymbols().months
    private val dateFormat = SimpleDateFormat("HH:mm, EEE", Locale.getDefault())

    /**
     * Also snapshots the current time, so isToday compares against the moment of this call.
     */
    fun setTarget(time: Long) {
        date.time = time
        target.time = date
        now.timeInMillis = System.currentTimeMillis()
    }

    fun getTargetDay(): Int {
        return target[Calendar.DATE]
    }

    fun getTargetMonthName(): String {
        // Calendar.MONTH is zero-based, so month 0 picks the first name in the locale's months
        // array.
        return months[target[Calendar.MONTH]]
    }

    fun getTargetTimeString(): String {
        // Formats the target date with the pattern "HH:mm, EEE", giving for example "14:30, Mon"
        // in an English locale.
        return String.format(Locale.getDefault(), "%s", dateFormat.format(date))
    }

    fun isToday(): Boolean {
        return target[Calendar.YEAR] == now[Calendar.YEAR] &&
                target[Calendar.DAY_OF_YEAR] == now[Calendar.DAY_OF_YEAR]
    }
}
