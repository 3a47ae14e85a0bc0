/*
 * Describes one event for a request body: an event kind plus the id and kind of the entity it
 * concerns. String constants supply the accepted values for type and entityType.
 */
package com.elberex.core.features.is_new.data.network

class EventPostDto(
    val type: String,
    val entityId: Int,
    val entityType: String
) {
    companion object {

        /**
         * The value for type; the EntityType constants below go in entityType.
         */
        const val TypeView = "MaterialView"

        const val EntityTypeLearningTrack = "learning_track"
        const val EntityTypeLearningProgram = "learning_program"
        const val EntityTypeTest = "test"
        const val EntityTypeTask = "task"
        const val EntityTypeInterview = "interview"
        const val EntityTypeMessage = "message"
        const val EntityTypeDiscover = "discover"
    }
}
