package com.elberex.learningprograms.data.api.response

import com.google.gson.annotations.SerializedName

/** A user's review of entity [entityId] of [entityType]: a [mark] of 1 to 5 and a [comment]. */
class ReviewDto(
    @SerializedName("entity_type") val entityType: String,
    @SerializedName("entity_id") val entityId: Int,
    @SerializedName("mark") val mark: Int,
    @SerializedName("comment") val comment: String?,
)
