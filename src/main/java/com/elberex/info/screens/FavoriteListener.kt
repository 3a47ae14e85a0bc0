/*
 * Event listener whose default onEvent passes only InfoFavoriteChanged events on to
 * onFavoriteChanged and ignores every other event.
 */
package com.elberex.info.screens

import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.info.InfoEvents

/** Told of [InfoEvents.InfoFavoriteChanged] events on the app's event bus. */
interface FavoriteListener : AppEventListener {
    fun onFavoriteChanged(materialId: Int, isFavorite: Boolean)

    override fun onEvent(event: AppEvent) {
        if (event is InfoEvents.InfoFavoriteChanged) onFavoriteChanged(event.materialId, event.isFavorite)
    }
}
