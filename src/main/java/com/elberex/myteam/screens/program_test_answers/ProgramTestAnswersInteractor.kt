/*
 * Fetches a member's test results and unwraps the server envelope. An error part becomes a
 * CodeException carrying its code and message; otherwise the success part is returned.
 */
package com.elberex.myteam.screens.program_test_answers

import com.elberex.core.services.CodeException
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.TestAnswersDto
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** Loads a member's results of a test. */
class ProgramTestAnswersInteractor @Inject constructor(private val api: MyTeamApiService) : Interactor() {

    /** The results; a server error is thrown as [CodeException]. */
    suspend fun getTestAnswers(testId: Int, userId: Int, managerId: Int): TestAnswersDto {
        val bean = api.getTestAnswers(userId, testId, managerId)
        bean.error?.let { throw CodeException(it.code, it.message) }
        return bean.success
    }
}
