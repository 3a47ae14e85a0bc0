package com.elberex.learningprograms.data.api.response

import com.google.gson.annotations.SerializedName

/** One page of learning items (updates, items or statistics) and its meta. */
class LearningItemsPageDto<T>(
    @SerializedName("learning_items") val learningItems: List<T>?,
    @SerializedName("meta") val meta: PageMetaDto?,
)
