package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.ImageDto
import com.google.gson.annotations.SerializedName

/** A node of a track: a program (or a nested track) at its place in the track. */
class LearningNodeDto(
    @SerializedName("id") val id: Int,
    @SerializedName("entity_id") val entityId: Int,
    @SerializedName("entity_type") val entityType: String,
    @SerializedName("name") val name: String?,
    @SerializedName("image") val image: ImageDto?,
    @SerializedName("order") val order: Int?,
    @SerializedName("updated_at") val updatedAt: Int?,
    @SerializedName("is_available") val isAvailable: Boolean?,
    @SerializedName("is_offline_available") val isOfflineAvailable: Boolean?,
)
