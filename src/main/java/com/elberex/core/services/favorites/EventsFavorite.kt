/*
 * Builds the current favorite mark of an event as a FavoriteOfflineBean, either as a plain
 * function or as an extension.
 */
package com.elberex.core.services.favorites

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.events.EventDto
import com.elberex.core.services.favorites.database.FavoriteOfflineBean

/** The favorite mark of [event] as it is now (entity type "event"). */
fun eventsFavorite(event: EventDto): FavoriteOfflineBean =
    FavoriteOfflineBean(EntityKey("event", event.id), event.isFavorite == 1)

/**
 * JvmName keeps the extension's JVM name apart from the plain function, since both compile to
 * static methods that take one EventDto.
 */
@JvmName("eventsFavoriteOfThis")
fun EventDto.eventsFavorite(): FavoriteOfflineBean = eventsFavorite(this)
