/*
 * Fetches the progress report and returns its pages, or an empty list when the server sends none.
 */
package com.elberex.myteam.screens.report_progress_learning

import com.elberex.core.services.CodeException
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.ProgressReportDto
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** Loads the team's progress report; a server error is thrown as [CodeException]. */
class ReportProgressLearningInteractor @Inject constructor(private val api: MyTeamApiService) : Interactor() {
    suspend fun getPages(managerId: Int?): List<ProgressReportDto.Page> {
        val bean = api.getProgressReport(managerId)
        // Only the error code goes into the exception; an error with a null code falls through to
        // the success part.
        bean.error?.code?.let { throw CodeException(it) }
        return bean.success.pages.orEmpty()
    }
}
