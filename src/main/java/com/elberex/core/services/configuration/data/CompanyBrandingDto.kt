package com.elberex.core.services.configuration.data

import com.elberex.commonresources.data.api.Image
import java.io.Serializable

/**
 * The company's branding: its pictures count only when [useCustomBranding] is 1; [domain] is the
 * company's own web host.
 */
class CompanyBrandingDto(
    val useCustomBranding: Int?,
    val logoForToolbar: Image?,
    val sidebarImage: Image?,
    val domain: String?,
) : Serializable
