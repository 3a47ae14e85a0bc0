package com.elberex.learningprograms.data.api.response

import com.google.gson.annotations.SerializedName

/** When a learning item (or its statistic) last changed on the server. */
class LearningUpdateDto(
    @SerializedName("learning_item_id") val learningItemId: String,
    @SerializedName("updated_at") val updatedAt: Int?,
)
