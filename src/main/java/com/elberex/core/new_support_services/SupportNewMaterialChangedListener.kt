/*
 * Ties one module's new-item count to IsNewChanged events: the module's manager recounts when an
 * event names this module or all modules.
 */
package com.elberex.core.new_support_services

import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents

/**
 * Recounts a module's new materials (and so updates the drawer) when an IsNewChanged event names
 * the module, or names none (module id -1).
 */
class SupportNewMaterialChangedListener(
    private val manager: SupportEventListenersManager,
    private val moduleId: Int,
) : AppEventListener {
    override fun onEvent(event: AppEvent) {
        // All other event types are ignored.
        if (event is CoreEvents.IsNewChanged && (event.moduleId == moduleId || event.moduleId == -1)) {
            manager.refreshNewMaterialsCount()
        }
    }
}
