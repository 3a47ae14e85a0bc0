/*
 * Keeps the per-module services as modules register them. Every access synchronizes on the store.
 * The getters return copied lists, so callers can iterate while other modules register.
 */
package com.elberex.core.new_support_services

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The support services of the configured modules, by module id: the module's event manager (its
 * event listeners and new-items count), its data repository and its part of a synchronization.
 */
@Singleton
class SupportServicesStore @Inject constructor() {
    /**
     * LinkedHashMap keeps registration order for getEventManagers. Registering a module id again
     * replaces its manager but keeps its original position.
     */
    private val eventManagers = LinkedHashMap<Int, SupportEventListenersManager>()
    /**
     * A plain HashMap, since repositories are only fetched by id and never listed.
     */
    private val repositories = HashMap<Int, Any>()
    private val synchronizables = LinkedHashMap<Int, SupportSynchronizable>()

    /** Keeps the services of module [moduleId] and subscribes the manager's event listeners. */
    @Synchronized
    fun register(moduleId: Int, eventManager: SupportEventListenersManager, repository: Any? = null) {
        eventManagers[moduleId] = eventManager
        // A null repository leaves any earlier repository of this module in place.
        repository?.let { repositories[moduleId] = it }
        eventManager.subscribeEvents()
    }

    @Synchronized
    fun getEventManager(moduleId: Int): SupportEventListenersManager? = eventManagers[moduleId]

    @Synchronized
    fun getEventManagers(): List<SupportEventListenersManager> = eventManagers.values.toList()

    @Synchronized
    fun getRepository(moduleId: Int): Any? = repositories[moduleId]

    @Synchronized
    fun registerSynchronizable(moduleId: Int, synchronizable: SupportSynchronizable) {
        synchronizables[moduleId] = synchronizable
    }

    @Synchronized
    fun getSynchronizables(): List<SupportSynchronizable> = synchronizables.values.toList()
}
