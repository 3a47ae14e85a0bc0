/*
 * Reacts to core app events for the info module and reports its count of new materials. A listener
 * added to the parent's list handles two events: on a data drop it deletes every downloaded item
 * and clears the provider, and on a locale change it deletes the content data. Each handler looks
 * up the InfoCompoundProvider from the app assembly at call time. When online, the new-materials
 * count is refreshed from the server through the IsNewCountInteractor on the IO dispatcher, which
 * blocks the caller. When offline, the count the provider already holds is returned.
 */
package com.elberex.info.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.services.isnew.IsNewCountInteractor
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.info.data.providers.InfoCompoundProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class InfoEventListenersManager(moduleId: Int) : SupportEventListenersManager(moduleId) {

    /**
     * Each call of this function adds a fresh listener to the list returned by the parent's,
     * so repeated reads can register duplicates if that list is shared.
     */
    override fun getModuleEventListener(): MutableList<AppEventListener> {
            val listenerList = super.getModuleEventListener()
            // Only DataDrop and LocaleChanged have branches; any other event passes through this
            // listener with no effect.
            listenerList.add(AppEventListener {
                when (it) {
                    is CoreEvents.DataDrop -> dropData()
                    is CoreEvents.LocaleChanged -> dropLocalizedData()
                }
            })
            return listenerList
        }

    private fun dropData() {
        val manager = BaseApp.application.assembly.getInstance(InfoCompoundProvider::class.java)
        val downloadServiceBinder =
            BaseApp.application.assembly.getInstance(DownloadServiceBinder::class.java)
        // An exception from any deletion ends the loop at the failing item and is printed, so
        // later items stay on disk.
        try {
            for (downloadable in manager.downloadableList) {
                downloadServiceBinder.delete(downloadable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This sits outside the try, so the provider is cleared even when some deletions failed.
        manager.clear()
    }

    private fun dropLocalizedData() {
        val manager = BaseApp.application.assembly.getInstance(InfoCompoundProvider::class.java)

        // Exceptions are printed and swallowed, so a failed delete never propagates out of the
        // event listener.
        try {
            manager.deleteContentData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun recalculateNewMaterialsCount(): Int {
        val manager = BaseApp.application.assembly.getInstance(InfoCompoundProvider::class.java)
        val interactor = BaseApp.application.assembly.getInstance(
            IsNewCountInteractor::class.java
        )
        // The lazy delegate resolves the provider on first read, which is the connectivity check
        // just below.
        val networkStateProvider by lazy {
            BaseApp.application.assembly.getInstance(
                NetworkStateProvider::class.java
            )
        }

        return if (networkStateProvider.isConnected()) {
            // runBlocking holds the calling thread until both calls finish. The update runs before
            // the read, so the returned count reflects the refreshed flags.
            runBlocking(Dispatchers.IO) {
                interactor.updateIsNew(moduleId)
                interactor.getIsNewByModuleId(moduleId)
            }
        } else {
            manager.newCount
        }
    }
}
