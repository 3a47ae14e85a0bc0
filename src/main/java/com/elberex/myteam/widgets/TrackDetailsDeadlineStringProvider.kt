/*
 * Supplies the status text that DeadlineProvider shows for a material, with the deadline date
 * formatted by ElberexTimeHandler.
 */
package com.elberex.myteam.widgets

import android.content.Context
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.R

internal class TrackDetailsDeadlineStringProvider(
    private val context: Context,
    private val timeHandler: ElberexTimeHandler
) : DeadlineProvider.StatusStringProvider {

    /**
     * Only SUCCESS and FAILURE append a " %s" placeholder for the date. format runs on every
     * branch, so other statuses show the date only if their resource string has its own
     * placeholder.
     */
    override fun getText(status: StatusMaterial, deadline: Int): CharSequence = when(status) {
        StatusMaterial.WARNING -> context.getString(R.string.common_pass_by_date_text)
        StatusMaterial.SUCCESS -> context.getString(R.string.common_passed_in_the_deadline_text) + " %s"
        StatusMaterial.FAILURE -> context.getString(R.string.common_not_passed_in_the_deadline_text) + " %s"
        StatusMaterial.ASSIGNED -> context.getString(R.string.common_pass_by_date_text)
        else -> ""
    }
        .format(timeHandler.getDateWithInTimeWeekDayAndSeparator(deadline))
}
