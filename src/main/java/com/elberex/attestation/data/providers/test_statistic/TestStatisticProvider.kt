package com.elberex.attestation.data.providers.test_statistic

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The user's stored records of the tests. */
@Singleton
class TestStatisticProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, TestStatistic>(daoProvider, TestStatistic::class.java) {

    /** The record of test [id], or a new empty one (not stored) when there is none. */
    fun getOrCreate(id: Int): TestStatistic = getObject(id) ?: TestStatistic(id)
}
