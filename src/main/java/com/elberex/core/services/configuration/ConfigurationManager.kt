/*
 * Holds the company configuration in the configuration database and caches the assembled result in
 * memory. fetch calls the API, replaces the stored row and module rows under a lock, and clears
 * the cache. The next read of configuration rebuilds it from storage, with the modules sorted by
 * order. The module queries all read that cached value and filter it by availability, id or type.
 */
package com.elberex.core.services.configuration

import com.elberex.core.app.BaseApp
import com.elberex.core.services.CodeException
import com.elberex.core.services.configuration.api.ConfigurationApi
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The company configuration: [fetch] loads it from the server and stores it (one configuration,
 * of the company last fetched); [configuration] reads it back, with its modules, and is an empty
 * one before the first fetch. Modules are "available" when the company turned them on; they come
 * in the configuration's order.
 */
@Singleton
class ConfigurationManager @Inject constructor(daoProvider: ConfigurationDaoProvider) {

    private val beans = DaoExtender<Int, ConfigurationBean>(daoProvider, ConfigurationBean::class.java)
    private val modules = DaoExtender<Int, ConfigurationModule>(daoProvider, ConfigurationModule::class.java)

    /** Taken on first fetch, not injected: the app's HTTP client is built from this configuration. */
    private val api: ConfigurationApi by lazy {
        BaseApp.getApplication().assembly.getInstance(NetworkApiFactory::class.java)
            .getRetrofit().build().create(ConfigurationApi::class.java)
    }

    /**
     * Volatile so that a clear made by fetch on one thread is seen by readers on other threads.
     */
    @Volatile
    private var cached: ConfigurationBean? = null

    /**
     * Loads from storage only when nothing is cached; before any fetch this is an empty
     * ConfigurationBean with an empty module list.
     */
    val configuration: ConfigurationBean
        get() = cached ?: load().also { cached = it }

    val availableModules: List<ConfigurationModule>
        get() = configuration.modules.filter { it.isAvailable }

    /** The module the app opens first: the first available one, or null when there is none. */
    val firstModuleId: Int?
        get() = availableModules.firstOrNull()?.id

    /**
     * Searches all modules, including those that are not available, and returns the first with
     * that id.
     */
    fun getModuleConfiguration(id: Int): ConfigurationModule? = configuration.modules.find { it.id == id }

    /** The available module of this app type ("messages", "evaluations", ...), or null. */
    fun getSupportModuleConfiguration(type: String): ConfigurationModule? = availableModules.find { it.type == type }

    /**
     * Unlike getSupportModuleConfiguration, this returns every available module of the type; an
     * unknown type gives an empty list.
     */
    fun getModuleConfigurationForType(type: String): List<ConfigurationModule> = availableModules.filter { it.type == type }

    /**
     * Loads the configuration of [companyId] and stores it in place of the one stored; a server
     * error is thrown as [CodeException] and leaves the stored one.
     */
    suspend fun fetch(companyId: Int): ConfigurationBean {
        val response = api.getConfiguration(companyId)
        // Checked before anything is written, so an error response leaves storage and cache as
        // they were.
        response.error?.let { throw CodeException(it.code, it.message) }
        val dto = response.success
        synchronized(this) {
            beans.set(listOf(ConfigurationBean(companyId, dto)))
            // A configuration without modules stores an empty module list.
            modules.set(dto.modules.orEmpty().map(::ConfigurationModule))
            // Clearing the cache makes the return below rebuild from what was just stored.
            cached = null
        }
        return configuration
    }

    private fun load(): ConfigurationBean =
        (beans.getList().firstOrNull() ?: ConfigurationBean()).apply {
            // Modules without an order sort as 0, so they come before those with order 1 or
            // higher; sortedBy is stable, so equal orders keep their stored sequence.
            modules = this@ConfigurationManager.modules.getList().sortedBy { it.order ?: 0 }
        }
}
