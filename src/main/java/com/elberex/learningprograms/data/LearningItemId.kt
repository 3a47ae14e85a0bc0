/*
 * Builds the string key of a learning item from its type and its number.
 */
package com.elberex.learningprograms.data

/**
 * The id of a learning item across content types: "type_id", e.g. "trajectory_7" or
 * "learning_programs_12" (a track and a program may share a numeric id).
 */
object LearningItemId {
    /**
     * Called with index syntax, as LearningItemId[type, id].
     */
    operator fun get(entityType: String, entityId: Int): String = "${entityType}_$entityId"
}
