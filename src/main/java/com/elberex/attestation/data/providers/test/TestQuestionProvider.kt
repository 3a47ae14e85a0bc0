package com.elberex.attestation.data.providers.test

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.tests.TestQuestion
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The stored questions of the tests. */
@Singleton
class TestQuestionProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, TestQuestion>(daoProvider, TestQuestion::class.java) {

    /** The questions of test [testId] in their order; empty when none are stored. */
    fun getQuestionsByTestID(testId: Int): List<TestQuestion>? =
        dao.queryBuilder().orderBy("sort_order", true).where().eq("test_id", testId).query()
}
