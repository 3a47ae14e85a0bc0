/*
 * The status is ignored; only the time matters.
 */
package com.elberex.learningprograms.ui

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.time.ElberexTimeHandler

/**
 * The deadline text of an item card: the deadline's date with a short month, e.g. "12 Apr" (the
 * status is shown by the badge itself); no deadline gives an empty text.
 */
class CardDeadlineStringProvider(private val timeHandler: ElberexTimeHandler) : DeadlineProvider.StatusStringProvider {
    /**
     * The Int time is widened to Long for the time handler. A value of 0 or less gives an empty
     * text.
     */
    override fun getText(status: StatusMaterial, time: Int): CharSequence =
        if (time > 0) timeHandler.getDateShortMonth(time.toLong()) else ""
}
