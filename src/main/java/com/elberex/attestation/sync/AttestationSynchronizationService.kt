/*
 * Synchronizes the attestation module and then competencies with the server, and separately sends
 * collected statistics. A lazily built state handler, which wraps a storage of the injected
 * providers plus the API and the is-new and is-checked services, drives a SyncFsm; the FSM's
 * WAITING state means idle. sync runs attestation (or wipes its data when the "evaluations" module
 * is unavailable) and then competencies on the io scheduler, reporting through the listener and
 * the event bus. The blocking and main-thread variants check the network first and, if the FSM is
 * busy, wait for it to return to WAITING; await adapts sync to coroutines.
 */
package com.elberex.attestation.sync

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.data.providers.AttestationIsCheckedProvider
import com.elberex.attestation.data.providers.AttestationIsNewProvider
import com.elberex.attestation.data.providers.interview.InterviewLevelProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview.InterviewQuestionProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test.TestQuestionProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.data.services.AttestationRetrofitInteractorServiceInterface
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.attestation.sync.competencies.CompetenciesSynchronizationService
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.isnew.IsCheckedService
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

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class AttestationSynchronizationService @Inject constructor(
        private val eventBus: AppEventBus,
        testLevelProvider: TestLevelProvider,
        testProvider: TestProvider,
        testQuestionProvider: TestQuestionProvider,
        testStatisticProvider: TestStatisticProvider,
        interviewLevelProvider: InterviewLevelProvider,
        interviewProvider: InterviewProvider,
        interviewQuestionProvider: InterviewQuestionProvider,
        interviewStatisticProvider: InterviewStatisticProvider,
        isNewProvider: AttestationIsNewProvider,
        isNewService: IsNewService,
        isCheckedProvider: AttestationIsCheckedProvider,
        api: AttestationRetrofitInteractorServiceInterface,
        private val networkStateProvider: NetworkStateProvider,
        private val competenciesSynchronizationService: CompetenciesSynchronizationService,
        isCheckedService: IsCheckedService,
        settingsProvider: TestSettingsProvider) {

    /**
     * Resolved from the application assembly on first use rather than injected, so the first
     * access happens on whichever thread touches it, which may be an io thread inside sync.
     */
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleAvailabilityProvider::class.java)
    }

    /**
     * Блокировка для методов ожидающих завершение отправки данных
     */
    private val progressMutex = Mutex()

    /**
     * One handler is shared by every sync path and by sendStatistic; each sync path sets its own
     * listener on it before starting the FSM.
     */
    private val stateHandler: AttestationStateHandler by lazy { AttestationStateHandler(
            eventBus,
            SyncStorage(
                    testLevelProvider,
                    testProvider,
                    testQuestionProvider,
                    testStatisticProvider,
                    interviewLevelProvider,
                    interviewProvider,
                    interviewQuestionProvider,
                    interviewStatisticProvider,
                    isNewProvider,
                    isCheckedProvider,
                    settingsProvider,
                    BaseApp.getApplication().assembly.getInstance(AttestationAnalyticService::class.java),
                    BaseApp.getApplication().assembly.getInstance(CertificateProvider::class.java),
                    BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)),
            api,
            isNewService,
            isCheckedService,
            moduleAvailabilityProvider) }

    /**
     * The FSM's current state is the only busy flag here: anything other than WAITING is treated
     * as a sync in progress.
     */
    private val syncFsm by lazy { SyncFsm(stateHandler) }

    // If a send was already running when called, only waits for it instead of sending again
    suspend fun sendStatistic() {
        // The check and the lock are separate steps, so two callers that both find the mutex free
        // will each send, one after the other.
        val isLocked = progressMutex.isLocked
        progressMutex.withLock {
            if (!isLocked) {
                // Sends starting from a fresh SyncState; holding the mutex keeps sendData calls
                // from overlapping.
                stateHandler.sendData(SyncState(false, false, emptyMap(), emptyMap(), null, null))
            }
        }
    }

    fun inProgress(): Boolean = syncFsm.getCurrentState() != SyncFsmState.WAITING

    fun sync(listener: UpdateListener) {
        // When busy, the listener hears onEndUpdate at once, without waiting for the running sync
        // and without starting a competencies sync.
        if (inProgress()) {
            listener.onEndUpdate()
            return
        }

        Single.create<Any> { e ->
            if (moduleAvailabilityProvider.isModuleAvailable("evaluations")) {
                // The bridging listener turns handler callbacks into the Single's result; the
                // isDisposed checks drop callbacks that arrive after disposal.
                stateHandler.setListener(object : UpdateListener {
                    override fun onEndUpdate() {
                        if (!e.isDisposed)
                            e.onSuccess("")
                    }

                    override fun onError(ex: Exception) {
                        if (!e.isDisposed)
                            e.onError(ex)
                    }
                })
                syncFsm.process()
            } else {
                // With the module off, local attestation data is dropped and the step succeeds, so
                // the competencies sync below still runs.
                stateHandler.dropAll()
                e.onSuccess("")
            }
        }.flatMap {
            // flatMap runs the competencies sync only after attestation succeeds; an attestation
            // error skips it and goes straight to the error branch.
            Single.create<Any> { e ->
                competenciesSynchronizationService.sync(object : UpdateListener {
                    override fun onEndUpdate() {
                        if (!e.isDisposed) e.onSuccess("")
                    }

                    override fun onError(ex: Exception) {
                        if (!e.isDisposed) e.onError(ex)
                    }

                })
            }
        }.subscribeOn(Schedulers.io())
        .subscribe { _, throwable ->
            if (throwable != null) {
                // Only IOException also raises the global SyncError event; every error reaches the
                // listener wrapped in a new Exception. There is no observeOn, so these callbacks
                // run on the thread that emitted the result.
                if (throwable is IOException) {
                    eventBus.fireEventOnUiThread(CoreEvents.SyncError())
                }
                listener.onError(Exception(throwable))
            } else {
                // On success the listener is told before SyncSuccess is fired on the UI thread.
                listener.onEndUpdate()
                eventBus.fireEventOnUiThread(CoreEvents.SyncSuccess())
            }
        }
    }

    fun syncBlocking(listener: UpdateListener) {
        // Without a connection the listener fails synchronously and nothing is started.
        if (!networkStateProvider.isConnected()) {
            listener.onError(Exception("network unavailable"))
            return
        }
        // Joins a running sync instead of starting a second one; the listener then gets only
        // onEndUpdate, never an error.
        if (syncFsm.getCurrentState() != SyncFsmState.WAITING) {
            waitForSyncDone(listener)
            return
        }
        // The caller's listener is handed both to the state handler and to the competencies sync,
        // so it can receive callbacks from each of them.
        stateHandler.setListener(listener)
        syncFsm.process()
        competenciesSynchronizationService.syncBlocking(listener)
    }

    fun syncAndWaitOnMainThread(listener: UpdateListener) {
        if (!networkStateProvider.isConnected()) {
            listener.onError(Exception("network unavailable"))
            return
        }
        if (syncFsm.getCurrentState() != SyncFsmState.WAITING) {
            waitForSyncDone(listener)
            return
        }

        // Unlike sync, this path has no module check and no competencies step; it only bridges the
        // state handler's result.
        Single.create<Any> { emitter ->
            stateHandler.setListener(object : UpdateListener {
                override fun onEndUpdate() {
                    if (!emitter.isDisposed) emitter.onSuccess("")
                }

                override fun onError(ex: Exception) {
                    if (!emitter.isDisposed) emitter.onError(ex)
                }

            })
            syncFsm.process()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _, throwable ->
                    if (throwable != null) {
                        listener.onError(Exception(throwable))
                    } else if (syncFsm.getCurrentState() != SyncFsmState.WAITING) {
                        waitForSyncDone(listener)
                    } else {
                        // Even though results are already observed on the main thread, completion
                        // is posted to it again rather than called inline.
                        runOnUiThread {
                            listener.onEndUpdate()
                        }
                    }
                }
    }

    /**
     * Registers on the FSM and clears itself after the first transition to WAITING, so the
     * listener gets onEndUpdate at most once. It does nothing if the FSM never returns to WAITING.
     */
    private fun waitForSyncDone(listener: UpdateListener) {
        syncFsm.setStateChangeListener { _, newState ->
            if (newState === SyncFsmState.WAITING) {
                runOnUiThread { listener.onEndUpdate() }
                syncFsm.setStateChangeListener(null)
            }
        }
    }

    private fun runOnUiThread(runnable: Runnable) {
        // scheduleDirect posts the runnable to the main thread's queue instead of running it
        // inline.
        AndroidSchedulers.mainThread().scheduleDirect(runnable)
    }

    /**
     * Синхронизирует, возвращает результат только после того как приложение будет синхронизированно если нет ошибок
     */
    suspend fun await() {
        // Completed exactly once by sync's outcome; if a sync is already running, sync reports
        // completion immediately, so await resumes without waiting for it.
        val deferred = CompletableDeferred<Unit>()
        sync(object : UpdateListener {
            override fun onEndUpdate() {
                deferred.complete(Unit)
            }

            override fun onError(ex: Exception) {
                deferred.completeExceptionally(ex)
            }
        })
        // Suspends until completion and rethrows the wrapped exception on failure.
        deferred.await()
    }
}
