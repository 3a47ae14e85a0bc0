package com.elberex.attestation.data.db.competencies

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An option of a competency question as the user met it: its text or picture, whether it is right, whether the user picked it. */
class CompetencyUserAnswer(
    @SerializedName("id") val id: Int,
    @SerializedName("mcq_answer") val mcqAnswer: String? = null,
    @SerializedName("image_answer") val imageAnswer: Image? = null,
    @SerializedName("correct") val correct: Boolean = false,
    @SerializedName("checked") val checked: Boolean = false
) : Serializable
