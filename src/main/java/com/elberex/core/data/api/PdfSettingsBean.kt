package com.elberex.core.data.api

import java.io.Serializable

/** The PDF settings a PDF screen is opened with: whether the file may be shared and saved. */
class PdfSettingsBean(val allowPdfSharing: Boolean?) : Serializable
