package com.elberex.attestation.data.providers.interview

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.core.data.attestation.InterviewLevel
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The stored levels of interviews. */
@Singleton
class InterviewLevelProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, InterviewLevel>(daoProvider, InterviewLevel::class.java)
