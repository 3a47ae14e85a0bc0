package com.elberex.core.services

/**
 * Whether the company has a module turned on.
 */
interface ModuleAvailabilityProvider {
    fun isModuleAvailable(type: String): Boolean

    fun isModuleAvailable(id: Int): Boolean
}
