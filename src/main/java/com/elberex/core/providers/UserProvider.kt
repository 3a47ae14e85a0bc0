package com.elberex.core.providers

import com.elberex.core.data.user.UserTable
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The stored accounts ([UserTable]) of the users database.
 */
@Singleton
class UserProvider @Inject constructor(daoProvider: UserDaoProvider) :
    DaoExtender<Int, UserTable>(daoProvider, UserTable::class.java) {

    /** The account stored for this company, or null. */
    fun getByCompanyId(companyId: Int): UserTable? =
        dao.queryBuilder().where().eq("companyId", companyId).queryForFirst()
}
