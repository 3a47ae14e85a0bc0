/*
 * Gson model of one learning item's statistic as the statistics endpoint sends it. The item is
 * named both by its string id and by its entity id and type. Every measure of progress is
 * nullable, and the certificate is a nested record holding a list of issued files.
 */
package com.elberex.learningprograms.data.api.response

import com.google.gson.annotations.SerializedName

/** The user's statistic of a learning item, and the certificate the item gave, if any. */
class LearningItemStatisticDto(
    @SerializedName("learning_item_id") val learningItemId: String,
    @SerializedName("learning_item_entity_id") val learningItemEntityId: Int,
    /** "learning_program" or "learning_track". */
    @SerializedName("learning_item_entity_type") val learningItemEntityType: String,
    /** "appointed", "in_progress", "checking", "completed" or "fail". */
    @SerializedName("status") val status: String?,
    @SerializedName("percent") val percent: Float?,
    @SerializedName("points") val points: Int?,
    @SerializedName("start_time") val startTime: Int?,
    @SerializedName("end_time") val endTime: Int?,
    @SerializedName("updated_at") val updatedAt: Int?,
    @SerializedName("is_new") val isNew: Boolean?,
    @SerializedName("is_checked") val isChecked: Boolean?,
    @SerializedName("user_has_feedback") val userHasFeedback: Boolean?,
    @SerializedName("certificate") val certificate: CertificateDto?,
) {
    /**
     * Unlike most fields here, date and certificateList are declared non-null.
     */
    class CertificateDto(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("date") val date: Long,
        @SerializedName("certificate_list") val certificateList: List<CertificateItemDto>,
    )

    /**
     * One issued certificate file; id, url and date may each be missing.
     */
    class CertificateItemDto(
        @SerializedName("id") val id: Long?,
        @SerializedName("url") val url: String?,
        @SerializedName("date") val date: Long?,
    )
}
