package com.elberex.info

import com.elberex.core.events.AppEvent

/** The info module's app events. */
object InfoEvents {
    /** Material [materialId] was marked ([isFavorite]) or unmarked as a favorite. */
    class InfoFavoriteChanged(val materialId: Int, val isFavorite: Boolean) : AppEvent()
}
