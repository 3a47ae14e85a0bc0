package com.elberex.attestation.data.providers.interview

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The stored interviews. */
@Singleton
class InterviewProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, Interview>(daoProvider, Interview::class.java)
