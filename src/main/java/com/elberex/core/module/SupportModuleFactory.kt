package com.elberex.core.module

import com.elberex.screens.ScreenModule

/**
 * Makes the module of a module id: the app's own modules and those of the company configuration.
 */
interface SupportModuleFactory {
    /** Null when no module of this id can be made. */
    fun create(id: Int): ScreenModule<*, *>?
}
