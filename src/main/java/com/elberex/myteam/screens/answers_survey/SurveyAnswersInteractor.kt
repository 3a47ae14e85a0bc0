/*
 * Checks connectivity and fetches one member's survey answers, turning a server error into an
 * exception.
 */
package com.elberex.myteam.screens.answers_survey

import com.elberex.core.services.CodeException
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.SurveyAnswersDto
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** Loads a member's answers to a survey. */
class SurveyAnswersInteractor @Inject constructor(
    private val api: MyTeamApiService,
    private val networkStateProvider: NetworkStateProvider
) : Interactor() {

    /**
     * Reads the provider at each call, so it reports the state at the moment of the check.
     */
    fun isOnline(): Boolean = networkStateProvider.isConnected

    /** The answers; a server error is thrown as [CodeException]. */
    suspend fun getAnswers(surveyId: Int, userId: Int, managerId: Int): SurveyAnswersDto {
        // The service takes the user before the survey, unlike this method's own order of
        // parameters.
        val bean = api.getSurveyAnswers(userId, surveyId, managerId)
        bean.error?.let { throw CodeException(it.code, it.message) }
        return bean.success
    }
}
