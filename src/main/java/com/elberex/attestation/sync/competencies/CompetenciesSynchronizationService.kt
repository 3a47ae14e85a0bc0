/*
 * Drives synchronization of the competencies module through a state machine, and sends test
 * statistics on request. Each sync entry point first checks that the module is available. It then
 * either starts the SyncFsm when its state is WAITING or, in the waiting variants, queues the
 * caller until the machine returns to WAITING. The shared CompetenciesStateHandler holds one
 * listener at a time, and each start replaces it before calling process(). A Single bridges that
 * listener's callbacks to RxJava so results can be moved between threads, and queued waiters are
 * all released together on the UI thread.
 */
package com.elberex.attestation.sync.competencies

import com.elberex.attestation.data.providers.competencies.CompetenciesIsNewProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.data.services.CompetenciesApiService
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.isnew.IsNewService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.core.services.synchronization.fsm.SyncFsm
import com.elberex.core.services.synchronization.fsm.SyncFsmState
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class CompetenciesSynchronizationService @Inject constructor(
    val eventBus: AppEventBus,
    competenciesProvider: CompetenciesProvider,
    statisticProvider: CompetenciesTestStatisticProvider,
    val api: CompetenciesApiService,
    isNewService: IsNewService,
    val isNewProvider: CompetenciesIsNewProvider,
    val networkStateProvider: NetworkStateProvider
) {
    private val moduleAvailabilityProvider = BaseApp.getApplication().assembly.getInstance(ModuleAvailabilityProvider::class.java)
    /**
     * Storage and handler are built here from the injected providers, so every sync path in this
     * instance shares the same handler and its single listener slot.
     */
    private val syncStorage = CompetenciesSyncStorage(competenciesProvider, statisticProvider, isNewProvider)
    private val stateHandler = CompetenciesStateHandler(eventBus, syncStorage, api, isNewService)
    private val syncFsm: SyncFsm<CompetenciesSyncState>
    private val progressMutex = Mutex()
    /**
     * Callers waiting for the running sync to end; read and written only inside
     * synchronized(syncDoneWaiters).
     */
    private val syncDoneWaiters = mutableListOf<UpdateListener>()

    init {
        syncFsm = SyncFsm(stateHandler)
    }


    suspend fun sendStatistic() {
        // Skip sending if another send was already in progress when called
        val wasLocked = progressMutex.isLocked
        // A caller that saw the lock held still suspends here until the running send releases it,
        // and only then returns without sending.
        progressMutex.withLock {
            if (!wasLocked) {
                stateHandler.sendTestStatistic()
            }
        }
    }

    fun sync(listener: UpdateListener) {
        // An unavailable module or a sync already running both end at once with onEndUpdate, so
        // the caller sees success although this call did no sync.
        if (!moduleAvailabilityProvider.isModuleAvailable("competencies")) {
            listener.onEndUpdate()
            return
        }
        if (syncFsm.currentState != SyncFsmState.WAITING) {
            listener.onEndUpdate()
            return
        }

        // Rebinding the handler's listener before process() routes this run's end or error into
        // the Single; the isDisposed checks drop callbacks that arrive after the subscription is
        // gone.
        Single.create<Any> { emitter ->
            stateHandler.setListener(object : UpdateListener {
                override fun onEndUpdate() {
                    if (!emitter.isDisposed)
                        emitter.onSuccess("")
                }

                override fun onError(ex: Exception) {
                    if (!emitter.isDisposed)
                        emitter.onError(ex)
                }
            })
            syncFsm.process()
            return@create
        }
            .subscribeOn(Schedulers.io())
            .subscribe { _, error ->
                if (error != null) {
                    // Only IOException raises SyncError, but every error reaches the listener
                    // wrapped in a new Exception.
                    if (error is IOException) {
                        eventBus.fireEventOnUiThread(CoreEvents.SyncError())
                    }
                    listener.onError(Exception(error))
                } else {
                    eventBus.fireEventOnUiThread(CoreEvents.SyncSuccess())
                    listener.onEndUpdate()
                }
            }
    }

    fun syncAndWaitOnMainThread(listener: UpdateListener) {
        // Unlike sync, an unavailable module returns without calling the listener at all.
        if (!moduleAvailabilityProvider.isModuleAvailable("competencies")) {
            return
        }

        if (!networkStateProvider.isConnected()) {
            listener.onError(Exception("network unavailable"))
            return
        }

        if (inProgress()) {
            waitForSyncDone(listener)
            return
        }
        Single.create<Any> { emitter ->
            stateHandler.setListener(object : UpdateListener {
                override fun onEndUpdate() {
                    if (!emitter.isDisposed)
                        emitter.onSuccess("")
                }

                override fun onError(ex: Exception) {
                    if (!emitter.isDisposed)
                        emitter.onError(ex)
                }
            })
            syncFsm.process()
            return@create
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _, error ->
                if (error != null) {
                    listener.onError(Exception(error))
                } else if (syncFsm.currentState != SyncFsmState.WAITING) {
                    waitForSyncDone(listener)
                } else {
                    // Posted to the main scheduler rather than called directly, so it runs in a
                    // later main-thread task.
                    runOnUiThread(Runnable { listener.onEndUpdate() })
                }
            }
    }

    private fun waitForSyncDone(listener: UpdateListener) {
        // Queues the caller, so every waiter registered before the return to WAITING is notified.
        synchronized(syncDoneWaiters) {
            syncDoneWaiters.add(listener)
            // Each call sets the listener again, but it reads the shared list, so the latest
            // registration still releases every queued waiter.
            syncFsm.setStateChangeListener { old, state ->
                if (state == SyncFsmState.WAITING) {
                    val waiters = synchronized(syncDoneWaiters) {
                        val pending = syncDoneWaiters.toList()
                        syncDoneWaiters.clear()
                        // Removes the listener after the first return to WAITING, so each caller is
                        // notified only once.
                        syncFsm.setStateChangeListener(null)
                        pending
                    }
                    // The list is copied and cleared under the lock, while the callbacks run
                    // outside it on the UI thread.
                    runOnUiThread(Runnable {
                        waiters.forEach { it.onEndUpdate() }
                    })
                }
            }
        }
    }

    private fun runOnUiThread(runnable: Runnable) {
        AndroidSchedulers.mainThread().scheduleDirect(runnable)
    }

    fun inProgress(): Boolean {
        return syncFsm.currentState != SyncFsmState.WAITING
    }

    fun syncBlocking(listener: UpdateListener) {
        if (!moduleAvailabilityProvider.isModuleAvailable("competencies")) {
            return
        }

        if (!networkStateProvider.isConnected()) {
            listener.onError(Exception("network unavailable"))
            return
        }

        if (syncFsm.currentState != SyncFsmState.WAITING) {
            waitForSyncDone(listener)
            return
        }
        // The listener goes straight to the handler with no Single, so no SyncSuccess or SyncError
        // event is fired here, and process() runs on the caller's thread.
        stateHandler.setListener(listener)
        syncFsm.process()
    }

}
