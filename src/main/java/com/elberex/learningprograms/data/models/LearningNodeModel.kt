package com.elberex.learningprograms.data.models

/** A node of a track: its learning item and whether it is still locked for the user. */
data class LearningNodeModel(
    val item: LearningItemModel,
    val isLocked: Boolean,
)
