package com.elberex.core.data.certificates

import com.google.gson.annotations.SerializedName

/** The certificate the user received for an entity (a passed test), as the server sends it. */
class CertificateMaterialDto(
    @SerializedName("id") val id: Int?,
    @SerializedName("url") val url: String?,
    @SerializedName("date") val date: Long?,
    @SerializedName("order") val order: Int?,
    @SerializedName("name") val name: String?
)
