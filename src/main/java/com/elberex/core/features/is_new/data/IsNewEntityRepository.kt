/*
 * Records view events for entities in local storage and later uploads them. addIsNew and
 * addIsNewList create or update ProcessEventTable rows, which default to the View type. getIsNew
 * reports which of the given keys already have a stored View event. update turns the stored rows
 * into network event DTOs, sends them in one request and clears local storage when the server
 * reports success.
 */
package com.elberex.core.features.is_new.data

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.features.is_new.data.db.ProcessEventTable
import com.elberex.core.features.is_new.data.network.EntityEventsApi
import com.elberex.core.features.is_new.data.network.EventPostDto
import com.elberex.core.features.is_new.data.network.ProcessEventsPostDto

class IsNewEntityRepository(
    val db: ProcessEventsProvider,
    val api: EntityEventsApi
) {


    suspend fun update() {
        val events = db.list.mapNotNull {
            // Maps local entity type names to the names the server expects, for example
            // "trajectory" becomes "learning_track"; any unlisted type yields null, and mapNotNull
            // then drops that row from the upload.
            val type: String? = when (it.entityId.entityType) {
                "learning_programs" -> "learning_program"
                "trajectory" -> "learning_track"
                "task" -> "task"
                "interviews" -> "interview"
                "tests" -> "test"
                "discover" -> "discover"
                "message" -> "message"
                else -> null
            }

            when (it.type) {
                ProcessEventTable.Type.View -> {
                    if (type != null)
                        EventPostDto(
                            "MaterialView",
                            it.entityId.entityId,
                            type
                        )
                    else
                        null
                }
            }
        }

        // When nothing maps to an event, no request is sent and the stored rows stay as they are.
        if (events.isEmpty()) {
            return
        }
        val response = api.sendEvents(
            ProcessEventsPostDto(
                events
            )
        )

        // Stored rows are deleted only when success is non-null; otherwise they remain for the
        // next update call.
        if (response.success != null) {
            db.deleteAll()
        }
    }

    suspend fun addIsNew(moduleId: Int, entityId: Int, entityType: String): Boolean {
        return db.create(ProcessEventTable().apply {
            this.moduleId = moduleId
            this.entityId = EntityKey(entityType, entityId)
        })
    }

    /**
     * Returns true when the batch changed at least one row.
     */
    suspend fun addIsNewList(moduleId: Int, entityId: List<Int>, entityType: String): Boolean {
        return db.create(entityId.map {

            ProcessEventTable().apply {
                this.moduleId = moduleId
                this.entityId = EntityKey(entityType, it)
            }
        }) > 0
    }

    suspend fun getIsNew(ids: List<EntityKey>): List<EntityKey> {
        return db.getListByType(
            ProcessEventTable.Type.View,
            ids
        ).map { it.entityId }
    }
}
