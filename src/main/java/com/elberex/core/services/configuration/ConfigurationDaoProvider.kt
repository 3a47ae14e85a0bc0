/*
 * Opens the configuration database at the version set in DatabaseVersions and names the two entity
 * classes it holds.
 */
package com.elberex.core.services.configuration

import android.content.Context
import com.elberex.core.DatabaseVersions
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.core.services.configuration.data.ConfigurationBean
import javax.inject.Inject
import javax.inject.Singleton

/** The "configuration" database: the stored company configuration and its modules. */
@Singleton
class ConfigurationDaoProvider @Inject constructor(
    context: Context
) : BaseDaoProvider(context, "configuration", null, DatabaseVersions.Configuration) {

    /**
     * The tables: the configuration row and its module rows, which ConfigurationManager reads and
     * replaces.
     */
    override fun getTables(): Array<Class<*>> = arrayOf(
        ConfigurationBean::class.java, ConfigurationModule::class.java
    )
}
