package com.elberex.core.screens.certificates

/** One certificate of a [CertificateDto]. */
class CertificateItemDto(
    val id: Int?,
    val url: String?,
    val date: Long?
)
