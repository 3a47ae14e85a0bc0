package com.elberex.info.screens.pdf

import com.elberex.core.data.api.PdfSettingsBean
import com.elberex.screens.ScreenArguments

/** The PDF at [url] titled [title], shared as [settings] allow (null: the company's); [onOpened] runs once it is shown. */
class InfoPdfArguments(val title: String?, val url: String, val settings: PdfSettingsBean?, val onOpened: () -> Unit) : ScreenArguments
