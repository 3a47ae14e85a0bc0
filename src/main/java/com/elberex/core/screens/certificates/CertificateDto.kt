package com.elberex.core.screens.certificates

/**
 * A certified entity as the server lists it: a test brings its one certificate ([url], [date]);
 * other entities bring [certificates].
 */
class CertificateDto(
    val id: Int?,
    val entityId: Int,
    val entityType: String?,
    val order: Int?,
    val name: String?,
    val url: String?,
    val date: Long?,
    val certificates: List<CertificateItemDto>?
)
