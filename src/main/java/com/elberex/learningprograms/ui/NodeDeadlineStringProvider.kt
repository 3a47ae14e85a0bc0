package com.elberex.learningprograms.ui

import android.content.Context
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.learning_programs.R

/** The deadline line of a track's node: "pass by" the date, or passed or missed it. */
class NodeDeadlineStringProvider(
    private val context: Context,
    private val timeHandler: ElberexTimeHandler
) : DeadlineProvider.StatusStringProvider {

    override fun getText(status: StatusMaterial, time: Int): CharSequence = when (status) {
        StatusMaterial.SUCCESS -> context.getString(R.string.common_passed_in_the_deadline_text)
        StatusMaterial.FAILURE -> context.getString(R.string.common_not_passed_in_the_deadline_text)
        else -> context.getString(R.string.common_pass_by_date_text)
    } + " " + timeHandler.getDateWithInTimeAndSeparator(time)
}
