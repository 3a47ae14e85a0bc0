package com.elberex.core.data.api

import com.google.gson.annotations.SerializedName

/** A level of interviews as the server sends it. */
class InterviewLevelDTO(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("order") val order: Int,
    @SerializedName("updated_at") val updatedAt: Long
)
