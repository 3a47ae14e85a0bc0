/*
 * Turns a millisecond timestamp into the time handler's date text with the year.
 */
package com.elberex.message_chat.service

import com.elberex.core.services.time.ElberexTimeHandler
import javax.inject.Inject

/** A message's send date as the feed shows it, e.g. "5 March 2024". */
class MessageDateFormatter @Inject constructor(private val timeHandler: ElberexTimeHandler) {
    /**
     * Integer division drops the milliseconds: 1999 ms becomes 1 s.
     */
    fun format(timeMs: Long): String = timeHandler.getDateWithYYYY(timeMs / 1000)
}
