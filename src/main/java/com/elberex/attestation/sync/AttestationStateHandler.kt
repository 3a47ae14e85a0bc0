/*
 * Keeps the device's evaluations data in step with the server, reading and writing the device
 * through SyncStorage and the server through the Retrofit interface, each request made blocking
 * with load. A SyncState from createState carries what receiveData learns into saveData, where
 * each kind of item is compared by its update time or timestamp so that only new or changed items
 * are fetched and written. Null levels in that state are the sign that receiving was skipped.
 */
package com.elberex.attestation.sync

import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.dto.statistic.StatisticItemDTO
import com.elberex.attestation.data.services.AttestationRetrofitInteractorServiceInterface
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.isnew.IsCheckedService
import com.elberex.core.services.isnew.IsNewService
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.core.services.synchronization.fsm.StateHandler

/**
 * The steps of an evaluations sync ([SyncState]), run by a SyncFsm on one thread:
 * - send: the test records changed on the device (the server's kept records replace them, with
 *   any certificate earned, unless the test was finished again meanwhile), then the "new" and
 *   "checked" marks the user cleared;
 * - receive: levels, the list of tests, interview levels, interviews and both kinds of records;
 * - save: levels (new or changed ones whole, the others' availability), tests that are new or
 *   changed (fetched with their questions; gone ones deleted), interviews the same way, and the
 *   records the server has newer than the device.
 * The [listener] hears how it ended. With the module off, receiving gets nothing and saving drops
 * the module's data.
 */
class AttestationStateHandler(
    private val eventBus: AppEventBus,
    private val storage: SyncStorage,
    private val api: AttestationRetrofitInteractorServiceInterface,
    private val isNewService: IsNewService,
    private val isCheckedService: IsCheckedService,
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider
) : StateHandler<SyncState> {

    /**
     * Volatile, so a listener set from another thread is seen by the thread that runs the sync and
     * calls onEnd or onError.
     */
    @Volatile
    private var listener: UpdateListener? = null

    fun setListener(listener: UpdateListener?) {
        this.listener = listener
    }

    fun dropAll() = storage.dropAll()

    /**
     * Levels start null and stay null unless receiveData fetches them; saveData reads that null as
     * "module off".
     */
    override fun createState() = SyncState(false, false, emptyMap(), emptyMap(), null, null)

    /**
     * Synchronized, so two calls to sendData never run over the same changed records at once.
     */
    @Synchronized
    override fun sendData(state: SyncState) {
        val changed = storage.getTestsStatistic().filter { it.changed }
        if (changed.isNotEmpty()) {
            // The completion date each record had when sent is kept, to compare with the device's
            // records once the server answers.
            val sent = changed.associate { it.id to it.completeDate }
            val kept = api.sendTestsStatistic(changed.map(::toDto)).load()
            // a test finished again while its record was on the way keeps the newer record, to send next time
            val local = storage.getTestsStatistic().associateBy { it.id }
            // Example: test 7 goes with completeDate 100; during the request the user finishes it
            // again, making it 200. The server's kept record for 7 no longer matches and is
            // dropped, so the local record stays changed for the next sync.
            storage.saveTestsStatistic(kept.filter { local[it.id]?.completeDate == sent[it.id] })
            // Set only when there were records to send; an empty send leaves the flag false.
            state.isTestsSent = true
        }
        // The "new" marks of tests and interviews go in one request.
        val isNew = storage.getChangedIsNewTests() + storage.getChangedIsNewInterviews()
        if (isNew.isNotEmpty()) {
            isNewService.sendIsNew(isNew)
            // Cleared only after sending, so if sending throws the marks stay to be sent on the
            // next sync.
            storage.clearChangedIsNew(isNew)
        }
        val isChecked = storage.getChangedIsCheckedTests()
        if (isChecked.isNotEmpty()) {
            isCheckedService.sendIsChecked(isChecked)
            storage.clearChangedIsChecked(isChecked)
        }
    }

    override fun receiveData(state: SyncState) {
        // Leaving early keeps the state's levels null, which tells saveData to drop the module's
        // data.
        if (!moduleAvailabilityProvider.isModuleAvailable(MODULE_TYPE)) return
        state.levels = api.getLevels().load()
        // Only ids and update times are kept here; the full test, with its questions, is fetched
        // in saveData and only when it changed.
        state.tests = api.getTests().load().associate { it.id to it.updatedAt }
        state.interviewLevels = api.getInterviewLevels().load()
        state.interviewItems = api.getInterviews().load()
        // Interviews come in full in one request, so both the items and their id-to-update-time
        // map are kept.
        state.interviews = state.interviewItems.associate { it.id to it.updatedAt }
        state.testsStatistic = api.getTestsStatistic().load()
        state.interviewsStatistic = api.getInterviewsStatistic().load()
    }

    override fun saveData(state: SyncState) {
        // Null levels only arise from the early return in receiveData, because load never returns
        // null.
        val levels = state.levels ?: return storage.dropAll()
        // An empty store takes the whole list in one write; otherwise each level is compared by
        // its update time.
        if (storage.isEmpty()) {
            storage.saveLevels(levels)
        } else {
            levels.forEach { level ->
                if (storage.getTestLevelUpdatedAt(level.id) != level.updatedAt) {
                    storage.saveLevel(level)
                } else {
                    // An unchanged level still takes the server's availability flag.
                    storage.saveTestLevelIsAvailable(level.id, level.isAvailable)
                }
            }
        }
        val levelIds = levels.map { it.id }.toSet()
        // Levels the server no longer lists are deleted from the device.
        storage.getLocalTestLevels().filter { it.id !in levelIds }.forEach { storage.deleteLevel(it.id) }

        // Tests the server no longer lists are deleted before the changed ones are fetched.
        storage.getLocalTests().filter { it.id !in state.tests }.forEach { storage.deleteTest(it.id) }
        // Example: server {1: 50, 2: 60}, device test 1 at 50 and test 2 at 40; only test 2 is
        // changed and fetched.
        val changedTests = state.tests.filter { (id, updatedAt) -> storage.getTestUpdateAt(id) != updatedAt }.keys
        // One blocking request per changed test; if any of them throws, none of the fetched tests
        // are saved.
        if (changedTests.isNotEmpty()) storage.saveTests(changedTests.map { api.getTest(it).load() })

        val interviewLevels = state.interviewLevels.orEmpty()
        // A level is written when the device lacks it or its update time differs from the
        // server's.
        storage.saveInterviewLevels(interviewLevels.filter {
            !storage.containsInterviewLevel(it.id) || storage.getInterviewLevelUpdatedAt(it.id) != it.updatedAt
        })
        val interviewLevelIds = interviewLevels.map { it.id }.toSet()
        storage.getLocalInterviewLevels().filter { it.id !in interviewLevelIds }.forEach { storage.deleteInterviewLevel(it.id) }
        storage.getLocalInterviews().filter { it.id !in state.interviews }.forEach { storage.deleteInterview(it.id) }
        // These items came in full with receiveData, so no request per interview is needed.
        storage.saveInterviews(state.interviewItems.filter { storage.getInterviewUpdateAt(it.id) != it.updatedAt })

        // Records with no id are skipped; a server record replaces the device's only with a
        // strictly greater timestamp, so at 300 against 300 the device keeps its own.
        storage.saveTestsStatistic(state.testsStatistic.filter { it.id != null && it.timestamp > storage.getTestTimestamp(it.id) })
        storage.saveInterviewsStatistic(state.interviewsStatistic.filter {
            it.id != null && it.timestamp > storage.getInterviewTimestamp(it.id)
        })
        // Fired once all is stored, on the UI thread, so screens recount the "new" marks.
        eventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(null))
    }

    override fun onEnd(state: SyncState) {
        listener?.onEndUpdate()
    }

    override fun onError(e: Exception) {
        listener?.onError(e)
    }

    /**
     * The checking flag goes to the server as 1 or 0.
     */
    private fun toDto(statistic: TestStatistic) = StatisticItemDTO(
        statistic.id,
        statistic.currentTurn,
        statistic.userScores,
        statistic.lastUserScores,
        statistic.completed,
        statistic.startTime,
        statistic.completeDate,
        if (statistic.isChecking) 1 else 0,
        statistic.timestamp,
        statistic.userResults,
        statistic.lastUserResults
    )

    companion object {
        // The same module key that TestSettingsProvider looks up in the configuration.
        const val MODULE_TYPE = "evaluations"
    }
}
