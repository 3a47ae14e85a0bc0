/*
 * Looks the company id up on every call and caches nothing, so a newly stored configuration takes
 * effect at once.
 */
package com.elberex.core.di

import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

/**
 * The current company: the one whose configuration is stored (see ConfigurationManager.fetch),
 * else the build's company (`config_company_id`). [isUnited] tells a build for many companies.
 */
class CompanyIdProvider {
    private val context get() = BaseApp.getApplication()

    /**
     * A stored id of 0 means none: a stored 0 with the resource "12" gives 12. A non-numeric
     * resource throws NumberFormatException.
     */
    fun get(): Int =
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java).configuration.companyId
            .takeIf { it != 0 }
            ?: context.getString(R.string.config_company_id).toInt()

    fun isUnited(): Boolean = context.getString(R.string.config_united_build).toBoolean()
}
