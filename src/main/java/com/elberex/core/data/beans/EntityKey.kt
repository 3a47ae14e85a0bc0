package com.elberex.core.data.beans

/**
 * Names one entity of the app: its type (e.g. "learning_programs", "task") and its id.
 */
data class EntityKey(
    val entityType: String,
    val entityId: Int,
)
