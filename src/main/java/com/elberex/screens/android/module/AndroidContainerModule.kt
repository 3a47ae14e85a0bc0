/*
 * Starting the module opens, by replacement, the module whose id getStartModuleId gives, with null
 * arguments; a subclass picks that module by overriding the getter.
 */
package com.elberex.screens.android.module

import com.elberex.modules.ModuleArguments
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.screens.routing.RouterWrapper

/**
 * A module that shows no screens itself but holds other modules above it, in its container
 * activity; it opens the first of them when it starts.
 */
abstract class AndroidContainerModule<ARGUMENTS : ModuleArguments?> : ScreenModule<RouterWrapper, ARGUMENTS>() {

    /** The module opened first; this module's own id means none. */
    open fun getStartModuleId(): Int = getId()

    override fun start(moduleManager: ModuleManager) {
        startFirstModule(moduleManager)
    }

    open fun startFirstModule(moduleManager: ModuleManager) {
        val id = getStartModuleId()
        // The default id equals getId(), so a module that overrides nothing opens no child; with
        // start id 7 on module 3, module 7 replaces the current one.
        if (id != getId()) {
            moduleManager.replaceModule(id, null)
        }
    }
}
