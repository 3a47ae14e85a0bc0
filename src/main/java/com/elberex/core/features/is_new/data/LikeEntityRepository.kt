/*
 * Sends one like or unlike for a single entity. The boolean is converted to an integer with toInt
 * and wrapped in a one-element LikePostDto list.
 */
package com.elberex.core.features.is_new.data

import com.elberex.core.features.is_new.data.network.EntityEventsApi
import com.elberex.core.features.is_new.data.network.LikePostDto
import com.elberex.core.toInt

class LikeEntityRepository(private val api: EntityEventsApi) {
    suspend fun sendLike(entityType: String, entityId: Int, value: Boolean) {
        // The listed types map to themselves and any other type passes through unchanged, so the
        // result always equals entityType.
        val mappedType = when (entityType) {
            "message" -> "message"
            "discover" -> "discover"
            else -> entityType
        }
        api.sendLike(
            mappedType,
            LikePostDto(listOf(LikePostDto.LikeEntityDto(entityId, value.toInt())))
        )
    }
}
