package com.elberex.attestation.deeplinks

/** The attestation module [moduleId], and the test to open in it, if any. */
class AttestationFormatterArguments(val moduleId: Int, val testId: Int? = null)
