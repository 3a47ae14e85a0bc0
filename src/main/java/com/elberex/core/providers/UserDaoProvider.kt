/*
 * Supplies the singleton database named "users_storage" at schema version 12. Its table set is the
 * user table and Domain, which the base provider builds from getTables.
 */
package com.elberex.core.providers

import android.content.Context
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.core.data.user.Domain
import com.elberex.core.data.user.UserTable
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserDaoProvider @Inject constructor(
    @AppContext context: Context,
) : BaseDaoProvider(context, "users_storage", null, 12) {
    /**
     * Each class listed here becomes a table handled by BaseDaoProvider.
     */
    override fun getTables(): Array<Class<*>> = arrayOf(
        UserTable::class.java, Domain::class.java,
    )
}
