package com.elberex.core.data.api

import java.io.Serializable

/**
 * A module's or an item's PDF settings as configured: [allowPdfSharing] "true" (or "1") allows
 * sharing and saving; null: not set.
 */
class PdfSettings(val allowPdfSharing: String? = null) : Serializable
