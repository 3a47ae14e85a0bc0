/*
 * Runs a competencies sync, reading and writing the device through CompetenciesSyncStorage and the
 * server through CompetenciesApiService with blocking load calls. Unlike the evaluations sync, it
 * replaces all tests on every run rather than comparing update times. sendTestStatistic also works
 * alone, to push the changed records outside a full sync.
 */
package com.elberex.attestation.sync.competencies

import com.elberex.attestation.data.providers.competencies.CompetenciesIsNewProvider
import com.elberex.attestation.data.services.CompetenciesApiService
import com.elberex.attestation.sync.load
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.isnew.IsNewDto
import com.elberex.core.services.isnew.IsNewService
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.core.services.synchronization.fsm.StateHandler

/**
 * The steps of a competencies sync, run by a SyncFsm on one thread: send the records changed on
 * the device and the "new" marks the user cleared; receive the tests and records; store them. The
 * [listener] hears how it ended.
 */
class CompetenciesStateHandler(
    private val eventBus: AppEventBus,
    private val storage: CompetenciesSyncStorage,
    private val api: CompetenciesApiService,
    private val isNewService: IsNewService
) : StateHandler<CompetenciesSyncState> {

    /**
     * Volatile, so a listener set from another thread is seen by the thread that runs the sync.
     */
    @Volatile
    private var listener: UpdateListener? = null

    fun setListener(listener: UpdateListener?) {
        this.listener = listener
    }

    /** Sends the records changed on the device; the server's kept records replace them. */
    @Synchronized
    fun sendTestStatistic() {
        val changed = storage.getChangedStatistics()
        // The server's answer goes through saveStatistics, so only records newer than the device's
        // are written.
        if (changed.isNotEmpty()) storage.saveStatistics(api.sendStatistics(changed).load())
    }

    override fun createState() = CompetenciesSyncState()

    override fun sendData(state: CompetenciesSyncState) {
        // Sending goes first, so the device's changes reach the server before its lists are read
        // back.
        sendTestStatistic()
        val viewed = storage.getViewedIds()
        if (viewed.isNotEmpty()) {
            // All viewed ids go as Longs in a single mark of the provider's type.
            isNewService.sendIsNew(listOf(IsNewDto(CompetenciesIsNewProvider.TYPE, viewed.map { it.toLong() })))
            // Cleared only after sending, so if sending throws the ids stay for the next sync.
            storage.clearViewed(viewed)
        }
    }

    override fun receiveData(state: CompetenciesSyncState) {
        state.tests = api.getTests().load()
        state.statistics = api.getStatistics().load()
    }

    override fun saveData(state: CompetenciesSyncState) {
        // Tests are saved first, so the removal of records of vanished tests acts on the device's
        // old records before the server's are added.
        storage.saveTests(state.tests)
        storage.saveStatistics(state.statistics)
        // Fired on the UI thread once the data is stored, so screens recount the "new" marks.
        eventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(null))
    }

    override fun onEnd(state: CompetenciesSyncState) {
        listener?.onEndUpdate()
    }

    override fun onError(e: Exception) {
        listener?.onError(e)
    }
}
