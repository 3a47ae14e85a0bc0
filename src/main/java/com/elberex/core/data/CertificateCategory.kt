package com.elberex.core.data

/**
 * A group of the certificates list: the certificates of one module ([moduleId]), headed by the
 * module's name ([title]). Equal groups are one key of the list's map.
 */
data class CertificateCategory(val moduleId: Int, val title: String?)
