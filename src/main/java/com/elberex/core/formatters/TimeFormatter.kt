package com.elberex.core.formatters

import java.util.Locale
import javax.inject.Inject

/** Writes durations given in seconds. */
class TimeFormatter @Inject constructor() {

    /** Whole minutes, a started minute counting as one: 61 seconds give 2. */
    fun roundIntoMinutes(seconds: Long): Long = (seconds + 59) / 60

    /** "mm:ss" (hours add to the minutes): 125 seconds give "02:05". */
    fun formatDuration(seconds: Long): String =
        String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
}
