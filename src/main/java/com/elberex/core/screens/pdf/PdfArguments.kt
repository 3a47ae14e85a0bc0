package com.elberex.core.screens.pdf

import com.elberex.core.data.api.PdfSettingsBean
import com.elberex.screens.ScreenArguments

/** The PDF at [url] titled [title], shared as [customSettings] allow (null: the company's settings); [callback] runs once it has been opened. */
class PdfArguments(val title: String, val url: String, val customSettings: PdfSettingsBean?, val callback: (() -> Unit)? = null) : ScreenArguments
