/*
 * Registers per-module support services in the shared store for each available module. The
 * module's type picks an event listeners manager, an optional repository and an optional
 * synchronizable from fixed tables. load may run again, because modules that already hold a
 * manager or a synchronizable in the store are skipped. Repeated calls therefore add only what is
 * new.
 */
package com.elberex.services

import com.elberex.tasks.support_services.TasksEventListenersManager
import com.elberex.tasks.support_services.TasksSynchronizable
import com.elberex.profile.support_services.ProfileSynchronizable
import com.elberex.info.support_services.InfoEventListenersManager
import com.elberex.discover.support_services.DiscoverEventListenersManager
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.learningprograms.services.repo.LearningProgramCompoundRepository
import com.elberex.core.new_support_services.SupportSynchronizable
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Gives each available module of the configuration its support services (the event listeners
 * manager that counts its new items, its part of a synchronization), by module type, in the
 * [SupportServicesStore].
 */
@Singleton
class SupportServicesLoader @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val store: SupportServicesStore
) {
    /**
     * Types missing here get no manager, and then no repository either, since a repository is only
     * registered together with a manager.
     */
    private val managers: Map<String, (Int) -> SupportEventListenersManager> = mapOf(
        "tasks" to { id -> TasksEventListenersManager(id) },
        "infos" to { id -> InfoEventListenersManager(id) },
        "discovers" to { id -> DiscoverEventListenersManager(id) },
        "learning_programs" to { id -> SupportEventListenersManager(id) },
        "learning_items" to { id -> SupportEventListenersManager(id) }
    )

    /** The data repository of a module type, handed to the module's screens through the store. */
    private val repositories: Map<String, (Int) -> Any> = mapOf(
        "learning_programs" to { id -> LearningProgramCompoundRepository(id) },
        "learning_items" to { id -> LearningProgramCompoundRepository(id) }
    )
    /**
     * Only these types have hooks that FullSynchronizationService runs during a full sync.
     */
    private val synchronizables: Map<String, (Int) -> SupportSynchronizable> = mapOf(
        "tasks" to { id -> TasksSynchronizable(id) },
        "dashboard" to { id -> ProfileSynchronizable(id) }
    )

    fun load() {
        configurationManager.availableModules.forEach { module ->
            if (store.getEventManager(module.id) == null) {
                // The repository is null for types with no entry and is passed along with the
                // manager as it is.
                managers[module.type]?.invoke(module.id)
                    ?.let { store.register(module.id, it, repositories[module.type]?.invoke(module.id)) }
            }
            // Checked by moduleId, so a second load never registers a second synchronizable for
            // the same module.
            if (store.getSynchronizables().none { it.moduleId == module.id }) {
                synchronizables[module.type]?.invoke(module.id)?.let { store.registerSynchronizable(module.id, it) }
            }
        }
    }
}
