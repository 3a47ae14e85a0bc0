/*
 * Extends TimeHandler with many display formats built from the shared format helper and
 * default-locale patterns. Inputs come in seconds as Int or Long, or in milliseconds where the
 * parameter says Ms. Int seconds are multiplied by 1000L, so large timestamps are widened to Long
 * before they could overflow Int. Relative labels compare local midnights from getDay, and
 * remaining-time text picks days, hours or minutes from app resources through remainingText.
 * countDays rounds up to whole days, and getFormattedTimeInMinutes lets minutes exceed 59, e.g.
 * 3725 seconds gives 62:05.
 */
package com.elberex.core.services.time

import java.util.Locale

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton

/** The app's [TimeHandler], with the longer forms that headers and titles show. */
@Singleton
class ElberexTimeHandler @Inject constructor() : TimeHandler() {

    /** The date with the month's name and the full year, e.g. "5 March 2024". */
    fun getDateWithYYYY(timeSec: Long): String = format("d MMMM yyyy", timeSec * 1000)

    /** The time first, then the date, e.g. "09:30, 5 March 2024" (24- or 12-hour as the device is set). */
    fun getDateWithTimeFirst(context: Context, timeMs: Long): String {
        // The device setting picks the clock: 14:05 in 24-hour mode, otherwise 2:05 with an AM/PM
        // marker.
        val time = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
        return format("$time, d MMMM yyyy", timeMs)
    }

    /** The end of a period that [getRoundRemainingTime] counts down to. */
    enum class Round { Day, Week, Month }

    /** The date and time of [timeSec] (seconds), e.g. "05.03.2024, 09:30". */
    fun getDateWithInTimeAndSeparator(timeSec: Int): String = format("dd.MM.yyyy, HH:mm", timeSec * 1000L)

    /** The date and time of [timeSec] (seconds), e.g. "5 March 2024, 09:30". */
    fun getDateWithTime(timeSec: Int): String = format("d MMMM yyyy, HH:mm", timeSec * 1000L)

    /** The date "in" the time of [timeSec] (seconds), e.g. "5 March 2024 in 09:30" (24- or 12-hour as the device is set). */
    fun getDateWithInTime(context: Context, timeSec: Int): String {
        val time = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
        // The string resource joins the formatted date and the formatted time and decides where
        // each one goes.
        return context.getString(R.string.common_date_in_time, format("d MMMM yyyy", timeSec * 1000L), format(time, timeSec * 1000L))
    }

    /** The time, then the date with a short month, of [timeSec] (seconds), e.g. "09:30, 5 Mar 2024". */
    fun getDateWithTimeFirstShortMonth(context: Context, timeSec: Int): String {
        val time = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
        return format("$time, d MMM yyyy", timeSec * 1000L)
    }

    /** The date of [timeSec] (seconds) with the month's name and the full year, e.g. "5 March 2024". */
    fun getDateWithYear(context: Context, timeSec: Long): String = format("d MMMM yyyy", timeSec * 1000)

    /** "Today" or "Yesterday" for [timeSec] (seconds), else the date with its weekday, e.g. "5 March, Tuesday". */
    fun getRelativeDateWithDay(context: Context, timeSec: Long): String {
        // Difference of the two local midnights in whole days: 23:00 yesterday and 00:30 today are
        // one day apart although only 90 minutes passed.
        val days = (getDay(System.currentTimeMillis() / 1000) - getDay(timeSec)) / DateUtils.DAY_IN_MILLIS
        // Future moments give negative counts and older ones give counts above 1; both fall to the
        // formatted date.
        return when (days) {
            0L -> context.getString(R.string.common_today_text)
            1L -> context.getString(R.string.common_yesterday_text)
            else -> format("d MMMM, EEEE", timeSec * 1000)
        }
    }

    /** As [getRelativeDateWithDay], with the time: "Today, 14:05", "Yesterday, 09:30" or "5 March, Tuesday, 14:05". */
    fun getRelativeDateWithTime(context: Context, timeMs: Long): String =
        "${getRelativeDateWithDay(context, timeMs / 1000)}, ${getFormattedTime(timeMs / 1000)}"

    /** Whether [timeSec] (seconds) falls on today. */
    fun isToday(timeSec: Int): Boolean = DateUtils.isToday(timeSec * 1000L)

    /** The start (midnight, local time) of the day of [timeSec] (seconds), in milliseconds. */
    fun getDay(timeSec: Long): Long = Calendar.getInstance().apply {
        // Midnight in the device's current time zone; the result is in milliseconds while the
        // input is in seconds.
        timeInMillis = timeSec * 1000
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * The time left until the current day, week (Monday-based) or month ends, in its largest whole
     * unit: "3 days", "5 hours" or "12 minutes".
     */
    fun getRoundRemainingTime(round: Round): String {
        // One reading of the clock serves both the end computation and the subtraction, so the two
        // agree.
        val now = System.currentTimeMillis()
        val end = Calendar.getInstance().apply {
            // Starts from today's local midnight, so every end lands on a midnight.
            timeInMillis = getDay(now / 1000)
            // Set before the weekday is changed, so week fields count from Monday.
            firstDayOfWeek = Calendar.MONDAY
            when (round) {
                // At 22:30 the end is 90 minutes away, which remainingText shows as 1 hour.
                Round.Day -> add(Calendar.DAY_OF_MONTH, 1)
                Round.Week -> {
                    set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                    // Back to this week's Monday, then one week on: on Sunday the 10th that is
                    // Monday the 4th, then Monday the 11th at midnight.
                    add(Calendar.WEEK_OF_YEAR, 1)
                }
                Round.Month -> {
                    set(Calendar.DAY_OF_MONTH, 1)
                    // The day is set to 1 before adding a month, so 31 January goes to 1 February
                    // rather than being clamped to the end of February.
                    add(Calendar.MONTH, 1)
                }
            }
        }.timeInMillis
        return remainingText(end - now)
    }

    /** The time left until [timeSec] (seconds) in its largest whole unit, as [getRoundRemainingTime]. */
    fun getRelativeRemaningTime(timeSec: Int): String = remainingText(timeSec * 1000L - System.currentTimeMillis())

    /**
     * Chooses the largest unit with at least one whole step and truncates: 47 hours gives 1 day,
     * and 59 minutes 59 seconds gives 59 minutes.
     */
    private fun remainingText(leftMs: Long): String {
        // Negative input becomes 0, and anything under a minute is raised to 1 minute by the last
        // branch.
        val left = leftMs.coerceAtLeast(0)
        // Uses the application's resources, so no Context parameter is needed.
        val resources = BaseApp.getApplication().resources
        return when {
            // The count is passed twice: once to choose the plural form and once as the format
            // argument.
            left >= DateUtils.DAY_IN_MILLIS -> (left / DateUtils.DAY_IN_MILLIS).toInt().let { resources.getQuantityString(R.plurals.common_days_plural, it, it) }
            left >= DateUtils.HOUR_IN_MILLIS -> (left / DateUtils.HOUR_IN_MILLIS).toInt().let { resources.getQuantityString(R.plurals.common_hours_plural, it, it) }
            else -> (left / DateUtils.MINUTE_IN_MILLIS).toInt().coerceAtLeast(1).let { resources.getQuantityString(R.plurals.common_minutes_plural, it, it) }
        }
    }

    /** Whether the moments [firstMs] and [secondMs] (milliseconds) fall on the same day. */
    fun isSameDay(firstMs: Long, secondMs: Long): Boolean = getDay(firstMs / 1000) == getDay(secondMs / 1000)

    /** The date of [timeSec] (seconds) with a short month, e.g. "5 Mar". */
    fun getDateShortMonth(timeSec: Long): String = format("d MMM", timeSec * 1000L)

    /** "Today" or "Yesterday" for [timeSec] (seconds), else the date with a short month, e.g. "5 Mar". */
    fun getRelativeDateShortMonth(timeSec: Long): String {
        // Uses the application context for the Today and Yesterday strings.
        val context = BaseApp.getApplication()
        // Same midnight-difference rule as getRelativeDateWithDay: 0 is today, 1 is yesterday,
        // anything else the short date.
        return when ((getDay(System.currentTimeMillis() / 1000) - getDay(timeSec)) / DateUtils.DAY_IN_MILLIS) {
            0L -> context.getString(R.string.common_today_text)
            1L -> context.getString(R.string.common_yesterday_text)
            else -> getDateShortMonth(timeSec)
        }
    }

    /** The weekday of [timeSec] (seconds), e.g. "Tue". */
    fun getWeekDay(timeSec: Long): String = format("EEE", timeSec * 1000L)

    /** [getRelativeDateShortMonth] and the weekday of [timeSec] (seconds), e.g. "5 Mar, Tue". */
    fun getRelativeDateShortMonthWeekDay(timeSec: Long): String = "${getRelativeDateShortMonth(timeSec)}, ${getWeekDay(timeSec)}"

    /** The day of [timeMs] (milliseconds) in digits, e.g. "05.03.2024". */
    fun convertLongToDateString(timeMs: Long): String = format("dd.MM.yyyy", timeMs)

    /** The day and month of [timeSec] (seconds), e.g. "5 March". */
    fun getDayAndMonth(timeSec: Int): String = format("d MMMM", timeSec * 1000L)

    /** Whole days in [durationMs] (milliseconds), rounded up: 1 ms left counts as a day; 0 and less give 0. */
    fun countDays(durationMs: Long): Long =
        if (durationMs <= 0) 0 else (durationMs + DateUtils.DAY_IN_MILLIS - 1) / DateUtils.DAY_IN_MILLIS

    /** The date of [timeSec] (seconds) in the long form of the user's locale, e.g. "March 5, 2024". */
    fun getDate(context: Context, timeSec: Int): String = DateFormat.getLongDateFormat(context).format(timeSec * 1000L)

    /** The time and weekday of [timeSec] (seconds), e.g. "14:30, Tuesday". */
    fun getTimeAndWeekDay(timeSec: Int): String = format("HH:mm, EEEE", timeSec * 1000L)

    /** Seconds since the epoch as the week day, date and time, e.g. "Tue, 05.03.2024, 09:30". */
    fun getDateWithInTimeWeekDayAndSeparator(timeSec: Int): String = format("EEE, dd.MM.yyyy, HH:mm", timeSec * 1000L)

    /** A duration in seconds as minutes and seconds, e.g. "12:05". */
    fun getFormattedTimeInMinutes(durationSec: Long): String = String.format(Locale.getDefault(), "%d:%02d", durationSec / 60, durationSec % 60)

    /** Seconds since the epoch as the date, e.g. "05.03.2024". */
    fun getFormattedDate(timeSec: Int): String = getFormattedDate(timeSec.toLong())

    /** Seconds since the epoch as the time of day, e.g. "09:30". */
    fun getFormattedTime(timeSec: Int): String = getFormattedTime(timeSec.toLong())
}
