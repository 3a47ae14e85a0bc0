package com.elberex.core.data

import java.io.Serializable

/** One certificate received: its image at [url], received at [date] (seconds). */
class CertificateItem(
    val id: Int,
    val url: String,
    val date: Long
) : Serializable
