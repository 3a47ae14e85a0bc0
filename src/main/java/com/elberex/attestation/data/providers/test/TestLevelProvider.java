/*
 * Stores test levels and reads them sorted in the order they are passed.
 */
package com.elberex.attestation.data.providers.test;

import com.elberex.attestation.AttestationDaoProvider;
import com.elberex.attestation.data.db.tests.TestLevel;
import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The stored levels of tests. */
@Singleton
public class TestLevelProvider extends DaoExtender<Integer, TestLevel> {

    @Inject
    public TestLevelProvider(AttestationDaoProvider daoProvider) throws SQLException {
        super(daoProvider, TestLevel.class);
    }

    /** The levels in the order they are passed. */
    public List<TestLevel> getListOrdered() throws SQLException {
        // Rows are sorted by sort_order, and id settles ties: two levels with order 1 and ids 4
        // and 2 come back as 2 then 4.
        return dao.queryBuilder().orderBy("sort_order", true).orderBy("id", true).query();
    }
}
