package com.elberex.core.services

/**
 * Whether the company has a module turned on.
 */
interface ModuleAvailabilityProvider {
    fun isModuleAvailable(type: String): Boolean

    fun isModuleAvailable(id: Int): Boolean

    /**
     * Whether content of [typeId] (a results row's type: "tests", "interviews", "learning_items",
     * "events") belongs to the modules of [moduleType] and one of them is turned on.
     */
    fun getModuleAvailableByTypeId(typeId: String, moduleType: String): Boolean
}
