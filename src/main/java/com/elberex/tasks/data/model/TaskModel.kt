/*
 * Describes a task as immutable data: its text, optional image, points, geolocation flags,
 * completion state, form fields and an optional offline save time.
 */
package com.elberex.tasks.data.model

import com.elberex.common_api.data.model.ImageModel

data class TaskModel(
    val id: Int,
    val categoryId: Int,
    val name: String,
    val description: String,

    val image: ImageModel?,
    val points: Points?,
    val geolocation: Geolocation?,
    val isLimitReached: Boolean,
    val completion: Completion,
    val isNew: Boolean,
    val isFavorite: Boolean,
    val fields: List<FieldModel>,
    val offline: Offline?
) {
    class Offline(
        val saveAt: Int
    )

    class Points(
        val value: Int,
        val max: Int
    )

    class Geolocation(
        val onStart: Boolean,
        val onEnd: Boolean
    )

    /**
     * Completion is sealed, so a when over it can be exhaustive. Success and Check carry optional
     * text and a retry flag, while Limit carries only a Day, Week or Month period.
     */
    sealed class Completion {
        class Success(val text: String?, val retry: Boolean) : Completion()
        class Check(val text: String?, val retry: Boolean) : Completion()
        class Limit(val type: Type) : Completion() {
            enum class Type {
                Day, Week, Month
            }
        }
    }
}
