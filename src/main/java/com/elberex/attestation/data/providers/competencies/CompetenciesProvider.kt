package com.elberex.attestation.data.providers.competencies

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.competencies.Competency
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The stored competency tests. */
@Singleton
class CompetenciesProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, Competency>(daoProvider, Competency::class.java)
