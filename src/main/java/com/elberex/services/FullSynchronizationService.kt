/*
 * Runs a full sync on a main-thread scope, doing the work on the IO dispatcher and reporting back
 * on the main thread. First every synchronizable module's hook runs. Then, if stored process
 * events remain, isNewEntityRepository.update is called and the event list is checked again. Each
 * of the four outcomes maps to one listener callback. Success and IO errors are also fired on the
 * event bus.
 */
package com.elberex.services

import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.features.is_new.data.ProcessEventsProvider
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.FullSyncListener
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.downloadable.DownloadServiceBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's statistics are the process events (material views) stored while they could not be
 * sent; a sync runs each module's hook (its data sent, its files queued for preload), sends them
 * and tells the listeners on the main thread.
 */
@Singleton
class FullSynchronizationService @Inject constructor(
    private val processEvents: ProcessEventsProvider,
    private val isNewEntityRepository: IsNewEntityRepository,
    private val eventBus: AppEventBus,
    private val supportServices: SupportServicesStore,
    private val downloads: DownloadServiceBinder
) : FullSyncService {
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback without
     * breaking the forEach in progress.
     */
    private val listeners = CopyOnWriteArraySet<FullSyncListener>()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and every later sync.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override val hasStatistics: Boolean
        get() = processEvents.list.isNotEmpty()

    override fun addListener(listener: FullSyncListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: FullSyncListener) {
        listeners.remove(listener)
    }

    override fun refreshUpdateState() {
        scope.launch {
            // The event list is read off the main thread; pending events report failed and none
            // report not needed, to every registered listener.
            val pending = withContext(Dispatchers.IO) { hasStatistics }
            listeners.forEach { if (pending) it.onSyncFailed() else it.onSyncNotNeeded() }
        }
    }

    override fun sync() = run(null)

    override fun sync(listener: FullSyncListener) = run(listener)

    private fun run(listener: FullSyncListener?) {
        scope.launch {
            // A listener that is both registered and passed in is called once, since distinct
            // drops the duplicate.
            val targets = (listeners + listOfNotNull(listener)).distinct()
            val outcome = withContext(Dispatchers.IO) {
                try {
                    syncModules()
                    // With no stored events after the module hooks, nothing needs sending and
                    // update is skipped.
                    if (!hasStatistics) return@withContext Outcome.NOT_NEEDED
                    isNewEntityRepository.update()
                    // Events still stored after update count as failed, not as an error; e.g.
                    // three events before and one after gives FAILED.
                    if (hasStatistics) Outcome.FAILED else Outcome.FINISHED
                } catch (e: IOException) {
                    Outcome.ERROR
                } catch (e: Exception) {
                    Outcome.FAILED
                }
            }
            when (outcome) {
                Outcome.NOT_NEEDED -> targets.forEach { it.onSyncNotNeeded() }
                Outcome.FINISHED -> {
                    eventBus.fireEvent(CoreEvents.SyncSuccess())
                    targets.forEach { it.onSyncFinished() }
                }
                Outcome.ERROR -> {
                    eventBus.fireEvent(CoreEvents.SyncError())
                    targets.forEach { it.onSyncError() }
                }
                Outcome.FAILED -> targets.forEach { it.onSyncFailed() }
            }
        }
    }

    /** Each module's hook: its data sent (an error it reports is thrown), then its files queued. */
    private fun syncModules() = supportServices.getSynchronizables().forEach { module ->
        var error: Exception? = null
        module.sendData(object : UpdateListener {
            override fun onEndUpdate() {}
            override fun onError(ex: Exception) { error = ex }
        })
        // Rethrowing stops the loop, so later modules are not synced, and run maps the exception
        // to ERROR or FAILED.
        error?.let { throw it }
        // Only files not yet downloaded are queued.
        module.getDataForPreload().filterNot(downloads::isDownloaded).forEach(downloads::addDownloadable)
    }

    private enum class Outcome { NOT_NEEDED, FINISHED, ERROR, FAILED }
}
