/*
 * Implements CommonStringProvider by mapping each status to one core string resource. The isFemale
 * argument is accepted to fit the interface, but it never changes the result.
 */
package com.elberex.core.providers

import android.content.Context
import com.elberex.commonresources.views.CommonStringProvider
import com.elberex.core.R

/** The status labels of the app's resources (the same in both grammatical genders). */
class CommonResourcesStringProvider(private val context: Context) : CommonStringProvider {
    override fun getSuccess(isFemale: Boolean): String = context.getString(R.string.common_accepted_status_text)
    override fun getFailed(isFemale: Boolean): String = context.getString(R.string.common_declined_status_text)
    override fun getChecked(isFemale: Boolean): String = context.getString(R.string.common_checked_status_text)
    /**
     * The neuter-gender form of the new status is returned for both genders.
     */
    override fun getNew(isFemale: Boolean): String = context.getString(R.string.common_new_neuter_gen_status_text)
    override fun getInProgress(isFemale: Boolean): String = context.getString(R.string.common_in_progress_status_text)
    /**
     * The on-checking status maps to the under-check text, which is a different resource from the
     * checked status above.
     */
    override fun getOnChecking(isFemale: Boolean): String = context.getString(R.string.common_under_check_text)
    override fun getAssigned(isFemale: Boolean): String = context.getString(R.string.common_assigned_status_text)
}
