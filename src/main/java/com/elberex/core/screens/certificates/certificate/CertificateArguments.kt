package com.elberex.core.screens.certificates.certificate

import com.elberex.screens.ScreenArguments

/** Opens the certificates of the entity [entityType] [id] (a test, a learning program...). */
class CertificateArguments(val entityType: String, val id: Int) : ScreenArguments
