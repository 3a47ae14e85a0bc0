package com.elberex.attestation.data.providers.competencies

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.competencies.CompetencyStatistic
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The user's stored records of the competency tests. */
@Singleton
class CompetenciesTestStatisticProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, CompetencyStatistic>(daoProvider, CompetencyStatistic::class.java)
