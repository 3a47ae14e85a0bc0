package com.elberex.core.screens.certificates

import com.elberex.core.data.Certificate
import com.elberex.core.data.beans.EntityKey
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The certificates kept on the device, by entity. Filled from the server (CertificatesRepository)
 * and by the attestation and learning-program synchronisations.
 */
@Singleton
class CertificateProvider @Inject constructor(daoProvider: CertificatesDaoProvider) :
    DaoExtender<EntityKey, Certificate>(daoProvider, Certificate::class.java) {

    /** How many entities have certificates. */
    val size: Long get() = dao.countOf()
}
