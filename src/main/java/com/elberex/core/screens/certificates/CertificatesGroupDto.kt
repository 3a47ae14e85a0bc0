package com.elberex.core.screens.certificates

/** The certified entities of one type ([entityType]) of module [moduleId]. */
class CertificatesGroupDto(
    val entityType: String,
    val moduleId: Int,
    val moduleName: String?,
    val items: List<CertificateDto>?
)
