package com.elberex.core.services

import com.elberex.core.module.ElberexModuleDescription

/**
 * The description (title, icon) of a module of the configuration.
 */
interface ModuleDescriptionProvider {
    fun getModuleDescription(id: Int): ElberexModuleDescription?

    /** Of the available module of this type. */
    fun getModuleDescription(type: String): ElberexModuleDescription?
}
