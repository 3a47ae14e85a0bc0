/*
 * Opens the database named "favorites" at schema version 2 and declares its two tables to
 * BaseDaoProvider.
 */
package com.elberex.core.services.favorites.database

import android.content.Context
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/** The "favorites" database. */
@Singleton
class FavoritesDaoProvider @Inject constructor(@AppContext context: Context) :
    BaseDaoProvider(context, "favorites", null, 2) {
    /**
     * The listed favorites and the pending changes live in this one database.
     */
    override fun getTables(): Array<Class<*>> = arrayOf(FavoriteBean::class.java, FavoriteOfflineBean::class.java)
}
