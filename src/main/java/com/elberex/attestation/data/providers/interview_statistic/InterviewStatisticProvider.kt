package com.elberex.attestation.data.providers.interview_statistic

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The user's stored records of the interviews. */
@Singleton
class InterviewStatisticProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, InterviewStatistic>(daoProvider, InterviewStatistic::class.java) {

    /** The record of interview [id], or a new empty one (not stored) when there is none. */
    fun getOrCreate(id: Int): InterviewStatistic = getObject(id) ?: InterviewStatistic(id)
}
