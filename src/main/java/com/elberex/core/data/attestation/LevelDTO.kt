package com.elberex.core.data.attestation

import com.google.gson.annotations.SerializedName

/** A level of tests as the server sends it; [isAvailable] 1 when the user may take its tests. */
class LevelDTO(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("order") val order: Int,
    @SerializedName("updated_at") val updatedAt: Long,
    @SerializedName("is_available") val isAvailable: Int
)
