/*
 * Fetches the AppEventBus from the application's assembly by type each time it is invoked.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus

object AppEventBusProvider : () -> Any? {
    override fun invoke(): Any? {
        return BaseApp.getApplication().assembly.getInstance(type = AppEventBus::class.java)
    }
}
