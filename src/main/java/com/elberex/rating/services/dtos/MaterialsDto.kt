package com.elberex.rating.services.dtos

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/** A learning material or test of a user's rating details. */
class MaterialsDto(
    val id: Int = 0,
    val name: String? = null,
    val type: String? = null,
    val subtype: String? = null,
    val status: String? = null,
    val image: Image? = null,
    @SerializedName("image_wide") val imageWide: Image? = null,
    @SerializedName("complete_date") val completeDate: Long? = null,
    @SerializedName("current_scores") val currentScores: Int? = null,
    @SerializedName("max_scores") val maxScores: Int? = null,
    @SerializedName("is_available") val isAvailable: Int = 1,
    val deeplink: String? = null
)
