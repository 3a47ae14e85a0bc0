/*
 * Extends the shared support listener manager for the discover module with data wiping and is-new
 * counting. getModuleEventListener appends one listener to the base list, and on a
 * CoreEvents.DataDrop event it deletes stored discover items, categories and is-new records
 * through their providers. recalculateNewMaterialsCount blocks the caller while the interactor
 * refreshes and reads the module's count, then writes it to DiscoverIsNewStorage. Both the storage
 * and the interactor are fetched lazily from the assembly on first use.
 */
package com.elberex.discover.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.services.isnew.IsNewCountInteractor
import com.elberex.discover.DiscoverIsNewStorage
import com.elberex.discover.data.providers.DiscoverIsNewProvider
import com.elberex.discover.data.providers.DiscoversCategoryProvider
import com.elberex.discover.data.providers.DiscoversProvider
import java.sql.SQLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class DiscoverEventListenersManager(moduleId: Int) : SupportEventListenersManager(moduleId) {
    /**
     * Lazy, so the assembly lookup happens on first access rather than when the manager is
     * constructed.
     */
    private val isNewStorage: DiscoverIsNewStorage by lazy {
        BaseApp.getApplication().assembly.getInstance(DiscoverIsNewStorage::class.java)
    }

    private val isNewInteractor: IsNewCountInteractor by lazy {
        BaseApp.getApplication().assembly.getInstance(IsNewCountInteractor::class.java)
    }

    override fun getModuleEventListener(): MutableList<AppEventListener> {
        val moduleEventListeners = super.getModuleEventListener()
        // Any event other than DataDrop passes through this listener with no effect.
        moduleEventListeners.add(AppEventListener {
            if (it is CoreEvents.DataDrop) dropData()
        })
        return moduleEventListeners
    }

    private fun dropData() {
        val discoverProvider = BaseApp.getApplication().assembly.getInstance(DiscoversProvider::class.java)
        val categoryProvider = BaseApp.getApplication().assembly.getInstance(DiscoversCategoryProvider::class.java)
        val isNewProvider = BaseApp.getApplication().assembly.getInstance(DiscoverIsNewProvider::class.java)
        // The deletions run in sequence, so an SQLException from the category delete leaves is-new
        // records in place; exception types other than the two caught ones propagate to the event
        // sender.
        try {
            discoverProvider.deleteAll()
            categoryProvider.deleteAll()
            isNewProvider.deleteAll()
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    // Refreshes the module's is-new flags, then stores the resulting count (0 on failure).
    override fun recalculateNewMaterialsCount(): Int {
        val count = try {
            // runBlocking holds the calling thread until both calls finish, and the update runs
            // first so the count read reflects refreshed flags.
            runBlocking(Dispatchers.IO) {
                isNewInteractor.updateIsNew(moduleId)
                isNewInteractor.getIsNewByModuleId(moduleId)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            0
        }
        isNewStorage.setNewCount(count)
        // The return value is read back from storage rather than taken from the local count.
        return isNewStorage.getNewCount()
    }
}
