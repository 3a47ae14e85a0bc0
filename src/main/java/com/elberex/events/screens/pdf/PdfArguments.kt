package com.elberex.events.screens.pdf

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.data.api.PdfSettingsBean
import com.elberex.screens.ScreenArguments

/** The PDF file to show and its sharing [settings] (null: the company's). */
class PdfArguments(val pdf: ApiFile, val settings: PdfSettingsBean?) : ScreenArguments
