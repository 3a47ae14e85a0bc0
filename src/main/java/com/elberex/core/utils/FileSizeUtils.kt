/*
 * Both public functions use readable and differ only in the base: 1000 for the advertised form and
 * 1024 for the system form.
 */
package com.elberex.core.utils

import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

/** File sizes for display: "1.5 MB". */
object FileSizeUtils {
    private val defaultUnits = listOf("B", "KB", "MB", "GB", "TB")

    /**
     * [bytes] in the largest unit that keeps the number at 1 or more, counting 1000 bytes to a
     * kilobyte as storage makers do; [units] names the units from bytes up (the localised list).
     */
    fun readableFileSizeAdvertised(bytes: Long, units: List<String> = defaultUnits): String =
        readable(bytes, 1000.0, units)

    /** [bytes] counted 1024 to a kilobyte, as the system shows file sizes. */
    fun readableFileSize(bytes: Long, units: List<String> = defaultUnits): String =
        readable(bytes, 1024.0, units)

    private fun readable(bytes: Long, base: Double, units: List<String>): String {
        // Zero and negative sizes show as 0 in the first unit.
        if (bytes <= 0) return "0 ${units[0]}"
        // The unit index is the power of the base that the size reaches, capped at the last unit:
        // 1 500 000 bytes at base 1000 give 6.18 / 3, which truncates to 2, so MB.
        val group = (log10(bytes.toDouble()) / log10(base)).toInt().coerceAtMost(units.size - 1)
        // At most one decimal, with grouped thousands: 1 500 000 / 1000² = 1.5, giving "1.5 MB";
        // separators follow the default locale.
        return DecimalFormat("#,##0.#").format(bytes / base.pow(group)) + " " + units[group]
    }
}
