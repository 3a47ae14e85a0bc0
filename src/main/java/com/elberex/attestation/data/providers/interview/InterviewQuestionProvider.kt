/*
 * Stores interview questions and can remove all questions of one interview at once.
 */
package com.elberex.attestation.data.providers.interview

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.interviews.InterviewQuestion
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The stored questions of the interviews. */
@Singleton
class InterviewQuestionProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, InterviewQuestion>(daoProvider, InterviewQuestion::class.java) {

    fun deleteAllByInterviewId(interviewId: Int) {
        // Removes every row with this interview_id in one delete statement; an id with no rows
        // deletes nothing.
        dao.deleteBuilder().apply { where().eq("interview_id", interviewId) }.delete()
    }
}
