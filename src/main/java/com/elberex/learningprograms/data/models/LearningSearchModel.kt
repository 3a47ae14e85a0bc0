package com.elberex.learningprograms.data.models

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial

/**
 * A search result: a program or track ([type] "learning_programs", "trajectory") or a material
 * ("material") of program [parentId].
 */
data class LearningSearchModel(
    val id: Int,
    val type: String,
    val title: String,
    val description: String,
    val image: ImageModel?,
    val status: StatusMaterial,
    val isNew: Boolean,
    val isLocked: Boolean,
    val parentId: Int? = null,
)
