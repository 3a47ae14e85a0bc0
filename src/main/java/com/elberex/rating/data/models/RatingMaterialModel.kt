/*
 * One material row of the rating details. The presenter opens deeplink only when isActive is true
 * and deeplink is not empty.
 */
package com.elberex.rating.data.models

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial

/**
 * A row of a user's rating details: a task, task answer, event or material ([type]) with the
 * [points] got of [maxPoints]; [deeplink] opens it, when it has one.
 */
class RatingMaterialModel(
    val id: Int,
    val title: String,
    val type: Type,
    val imageModel: ImageModel?,
    val completeDate: Long,
    val status: StatusMaterial,
    val points: Int,
    val maxPoints: Int,
    val isActive: Boolean,
    val deeplink: String
) {
    val image: ImageModel? get() = imageModel

    /** A module's own content ("task", "events", "tests", ...) or a learning material of a subtype. */
    sealed class Type(val type: String) {
        class Content(type: String) : Type(type)
        class Material(type: String) : Type(type)
    }
}
