/*
 * Declares the device database behind the attestation feature. It is a singleton built on the
 * application context, named "attestation" and versioned by DatabaseVersions.Attestation, and it
 * hands BaseDaoProvider the entity classes it manages.
 */
package com.elberex.attestation

import android.content.Context
import com.elberex.attestation.data.db.competencies.Competency
import com.elberex.attestation.data.db.competencies.CompetencyIsNewItem
import com.elberex.attestation.data.db.competencies.CompetencyStatistic
import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.db.interviews.InterviewQuestion
import com.elberex.attestation.data.db.is_new.AttestationIsCheckedItem
import com.elberex.attestation.data.db.is_new.AttestationIsNewItem
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.db.tests.TestLevel
import com.elberex.attestation.data.db.tests.TestQuestion
import com.elberex.core.DatabaseVersions
import com.elberex.core.data.attestation.InterviewLevel
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The "attestation" database: levels, tests and their questions, interviews, the user's records of
 * them, the marks to send, and the competency tests with their records.
 */
@Singleton
class AttestationDaoProvider @Inject constructor(@AppContext context: Context) :
    BaseDaoProvider(context, "attestation", null, DatabaseVersions.Attestation) {

    /**
     * Every entity the feature stores must be listed here; InterviewLevel comes from the core data
     * package but is kept in this database. TestStatistic, CompetencyStatistic and Competency keep
     * lists or settings in Java-serialized columns, so the serialized classes are part of the
     * stored format as well.
     */
    override fun getTables(): Array<Class<out Any>> = arrayOf(
        TestLevel::class.java,
        Test::class.java,
        TestQuestion::class.java,
        TestStatistic::class.java,
        InterviewLevel::class.java,
        Interview::class.java,
        InterviewQuestion::class.java,
        InterviewStatistic::class.java,
        AttestationIsNewItem::class.java,
        AttestationIsCheckedItem::class.java,
        Competency::class.java,
        CompetencyStatistic::class.java,
        CompetencyIsNewItem::class.java
    )
}
