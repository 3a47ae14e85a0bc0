/*
 * Reads the router's top item: only a module whose ModuleArguments carry a deeplink counts as
 * opened by a link.
 */
package com.elberex.core.utils

import com.elberex.modules.ModuleArguments
import com.elberex.modules.ModuleManager
import javax.inject.Inject

/**
 * Whether the app is showing what a link opened: the module on top was opened at a link (a
 * notification's or an in-app one), not from the menu. Notices that would cover the linked screen
 * wait while it is.
 */
class DeeplinkProcessing @Inject constructor(private val moduleManager: ModuleManager) {

    /**
     * False when nothing is on top, when its arguments are not ModuleArguments, or when their
     * deeplink is null.
     */
    fun isDeeplinkProcessing(): Boolean =
        (moduleManager.router.currentItem?.arguments as? ModuleArguments)?.deeplink != null
}
