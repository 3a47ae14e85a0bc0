/*
 * The provider differs from the detailed page text in one way: a node passed in time shows nothing
 * rather than a confirmation.
 */
package com.elberex.learningprograms.ui

import android.content.Context
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.learning_programs.R

/**
 * The deadline of a node row in a track: "Pass by 5 March" while it runs, "Not passed in time"
 * once it has passed unfinished; nothing for a finished node.
 */
class NodeDeadlineStringProvider(
    private val context: Context,
    private val timeHandler: ElberexTimeHandler,
) : DeadlineProvider.StatusStringProvider {
    /**
     * SUCCESS falls into the last branch and gives an empty text. The time is used only by the
     * branch that shows a date.
     */
    override fun getText(status: StatusMaterial, time: Int): CharSequence = when (status) {
        StatusMaterial.FAILURE -> context.getString(R.string.common_not_passed_in_the_deadline_text)
        StatusMaterial.ASSIGNED, StatusMaterial.WARNING ->
            context.getString(R.string.common_pass_by_date_text, timeHandler.getDayAndMonth(time))
        else -> ""
    }
}
