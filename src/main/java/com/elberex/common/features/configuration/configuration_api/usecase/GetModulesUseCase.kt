/*
 * Reads the manager's current modules and signals the drawer.
 */
package com.elberex.common.features.configuration.configuration_api.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import javax.inject.Inject

/** The company's available modules as stored now; the drawer is told to show them again. */
class GetModulesUseCase @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val eventBus: AppEventBus
) : UseCase<Unit, List<ConfigurationModule>>() {
    /**
     * The drawer event fires on every call, after the modules are read and before they are
     * returned.
     */
    override suspend fun execute(args: Unit): List<ConfigurationModule> =
        configurationManager.availableModules.also { eventBus.fireEventOnUiThread(CoreEvents.UpdateDrawer()) }
}
