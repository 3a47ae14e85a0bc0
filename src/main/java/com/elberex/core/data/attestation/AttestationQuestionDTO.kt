package com.elberex.core.data.attestation

import com.elberex.finaltest.data.common.Option
import com.google.gson.annotations.SerializedName

/**
 * A question of a test or an interview as the server sends it: "mcq" (text options), "image"
 * (picture options) or "open" (a free-text answer).
 */
class AttestationQuestionDTO(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: String?,
    @SerializedName("text") val text: String?,
    @SerializedName("image") val image: String?,
    @SerializedName("order") val order: Int,
    @SerializedName("recommendation") val recommendation: String?,
    @SerializedName("options") val options: List<Option>?
)
