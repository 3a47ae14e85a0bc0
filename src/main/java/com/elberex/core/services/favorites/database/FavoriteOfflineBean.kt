package com.elberex.core.services.favorites.database

import com.elberex.core.data.beans.EntityKey

/** A change of the user's favorites: the entity [id] marked ([favorite] true) or unmarked. */
class FavoriteOfflineBean(var id: EntityKey? = null, var favorite: Boolean = false)
