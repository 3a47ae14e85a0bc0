/*
 * Opens the on-device database "discovers" at the version taken from DatabaseVersions and lists
 * the bean classes that it holds as tables. The singleton is shared by the material, category and
 * is-new providers.
 */
package com.elberex.discover.data.providers

import android.content.Context
import com.elberex.core.DatabaseVersions
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.data.beans.DiscoverCategoryBean
import com.elberex.discover.data.beans.DiscoverIsNewBean
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/** The "discovers" database: the discover materials, their categories and which are new. */
@Singleton
class DiscoversDaoProvider @Inject constructor(@AppContext context: Context) :
    BaseDaoProvider(context, "discovers", null, DatabaseVersions.Discovers) {

    /**
     * The three bean classes stored in this database, one table each.
     */
    override fun getTables(): Array<Class<out Any>> =
        arrayOf(DiscoverBean::class.java, DiscoverCategoryBean::class.java, DiscoverIsNewBean::class.java)
}
