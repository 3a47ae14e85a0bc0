package com.elberex.core.providers

/** A content type ([type], as the lists' type strings name it) of module [moduleId], when the content has one. */
data class FilterContentByModuleId(val type: String, val moduleId: Int?)
