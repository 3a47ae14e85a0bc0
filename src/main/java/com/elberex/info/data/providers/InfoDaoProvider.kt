/*
 * Opens the device database "info" at version DatabaseVersions.Info with six tables. getTables
 * lists exactly the entity classes InfoCompoundProvider takes DAOs for, so any new entity used
 * there must be added here too.
 */
package com.elberex.info.data.providers

import android.content.Context
import com.elberex.core.DatabaseVersions
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialStatistic
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.info.data.local.InfoSubCategory
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/** The "info" database: the info catalogue kept on the device and what the user did with it. */
@Singleton
class InfoDaoProvider @Inject constructor(@AppContext context: Context) :
    BaseDaoProvider(context, "info", null, DatabaseVersions.Info) {

    override fun getTables(): Array<Class<out Any>> = arrayOf(
        InfoCategory::class.java,
        InfoSubCategory::class.java,
        InfoMaterial::class.java,
        InfoMaterialStatistic::class.java,
        InfoMaterialIsNew::class.java,
        InfoMaterialViewDate::class.java
    )
}
