package com.elberex.core.services.events

import com.elberex.commonresources.data.api.ApiFile
import java.io.Serializable

/** The materials of an event: its PDF files. */
class EventMaterials(val pdf: ArrayList<ApiFile>? = null) : Serializable
