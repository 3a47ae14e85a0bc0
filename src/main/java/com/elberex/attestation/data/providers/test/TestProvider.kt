package com.elberex.attestation.data.providers.test

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.tests.Test
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The stored tests. */
@Singleton
class TestProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, Test>(daoProvider, Test::class.java) {

    /** The tests of level [levelId], in their order. */
    fun getListByLevelId(levelId: Int): List<Test> =
        dao.queryBuilder().orderBy("sort_order", true).where().eq("level_id", levelId).query()
}
