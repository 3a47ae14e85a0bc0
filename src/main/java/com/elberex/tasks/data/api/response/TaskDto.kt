/*
 * Mirrors a task in server replies: its card data, answer limits, checking texts, geolocation
 * rules and answer fields. The fields' 0/1 flags become booleans and their options become JSON
 * when TaskFieldTable copies them for storage.
 */
package com.elberex.tasks.data.api.response

import com.elberex.common_api.data.network.ImageDto

/**
 * A task as the server sends it (flags are 0/1). A page of the list carries no [fields]; one task
 * (GET tasks/{id}) does.
 */
class TaskDto(
    val id: Int,
    val categoryId: Int?,
    val name: String?,
    val description: String?,
    val image: ImageDto?,
    val isNew: Int,
    val isFavorite: Int,
    val isRating: Int,
    val maxPoints: Int?,
    val answersLimitType: String?,
    val isAnswersLimitReached: Int?,
    val answersCount: Int?,
    val answersLimit: Int?,
    val isCheckRequired: Int?,
    val submitForReviewText: String?,
    val successfulCompletionText: String?,
    val isGeolocationWhenStarting: Int?,
    val isGeolocationWhenSending: Int?,
    val isRequiredSendingGeolocation: Int?,
    val fields: List<Field>?,
) {
    /** An answer field: [type] is "text", "number", "email", "phone", "datetime", "file", "image" or "multiple_choice". */
    class Field(
        val id: Int,
        val type: String?,
        val question: String?,
        val hint: String?,
        val order: Int?,
        val isRequired: Int,
        val isScanAvailable: Int,
        val isCompileGeolocation: Int,
        val isCameraOnly: Int,
        val isMultipleChoiceAllowed: Int,
        val displayAsDropdown: Int,
        val isCommentAllowed: Int,
        val options: List<Option>?,
    ) {
        /**
         * A choice option of a multiple_choice field; the same shape is stored as JSON by
         * TaskFieldTable and returned in answer details.
         */
        class Option(val id: Int, val answer: String)
    }
}
