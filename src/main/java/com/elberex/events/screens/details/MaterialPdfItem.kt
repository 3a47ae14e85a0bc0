package com.elberex.events.screens.details

import com.elberex.commonresources.data.api.ApiFile

/** The event's PDF files. */
class MaterialPdfItem(val files: List<ApiFile>) : MaterialsItem.Companion.MaterialItem
