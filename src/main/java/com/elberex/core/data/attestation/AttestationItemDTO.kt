package com.elberex.core.data.attestation

import com.elberex.core.data.common.TestSettings
import com.google.gson.annotations.SerializedName

/**
 * A test or an interview as the server sends it: its level, the points of each question
 * ([scores]), how many times it may be taken ([turnsCount]), when it changed last, the user's
 * "new" and "checked" marks, its own settings and its questions (none in the server's list).
 */
class AttestationItemDTO(
    @SerializedName("id") val id: Int,
    @SerializedName("level_id") val levelId: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("order") val order: Int,
    @SerializedName("scores") val scores: Int,
    @SerializedName("turns_count") val turnsCount: Int,
    @SerializedName("updated_at") var updatedAt: Long,
    @SerializedName("is_new") val isNew: Int,
    @SerializedName("is_checked") val isChecked: Int,
    @SerializedName("settings") val settings: TestSettings?,
    @SerializedName("questions") val questions: List<AttestationQuestionDTO>?
)
