/*
 * Decides which result tabs to offer by scanning the configured modules for one of the KPI or the
 * certificate type.
 */
package com.elberex.results.screens.main

import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** Which result tabs the company has: KPI and certificates each come with a module of that type. */
class MainResultsInteractor @Inject constructor(
    private val configurationManager: ConfigurationManager
) : Interactor() {

    /**
     * Types are compared as exact strings; with no modules configured, both checks return false.
     */
    fun kpiEnabled(): Boolean = hasModule(ConfigurationBean.KPI)

    fun certificateEnabled(): Boolean = hasModule(ConfigurationBean.CERTIFICATES)

    /** A configured module of [type], shown in the drawer or not. */
    private fun hasModule(type: String) = configurationManager.configuration.modules.any { it.type == type }
}
