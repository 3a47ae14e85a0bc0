/*
 * Stores attestation content (test and interview levels, tests, interviews, their questions and
 * statistics, certificates and is-new/is-checked flags) through the injected providers, and reads
 * back what is held locally. DTOs are turned into entities here. Tests and interviews look up
 * their level by levelId at save time, so the levels they link to must already be stored. The
 * updatedAt getters return -1 when nothing is stored, so callers can compare them with remote
 * values. Deleting a test or interview also drops any matching queued download, and the flag
 * getters and clearers work as pairs.
 */
package com.elberex.attestation.sync

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.data.beans.downloadable.AttestationDownloadable
import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.db.interviews.InterviewQuestion
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.db.tests.TestLevel
import com.elberex.attestation.data.db.tests.TestQuestion
import com.elberex.attestation.data.dto.statistic.StatisticItemDTO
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
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Certificate
import com.elberex.core.data.CertificateItem
import com.elberex.core.data.api.InterviewLevelDTO
import com.elberex.core.data.attestation.AttestationItemDTO
import com.elberex.core.data.attestation.InterviewLevel
import com.elberex.core.data.attestation.LevelDTO
import com.elberex.core.data.certificates.CertificateMaterialDto
import com.elberex.core.data.common.TestSettings
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.services.isnew.IsNewDto
import com.elberex.downloadable.DownloadServiceBinder

import io.reactivex.Observable

import java.sql.SQLException

/**
 * Holds no state of its own; every read and write goes straight to one of the providers passed in.
 */
class SyncStorage(
        private val testLevelProvider: TestLevelProvider,
        private val testProvider: TestProvider,
        private val testQuestionProvider: TestQuestionProvider,
        private val testStatisticProvider: TestStatisticProvider,
        private val interviewLevelProvider: InterviewLevelProvider,
        private val interviewProvider: InterviewProvider,
        private val interviewQuestionProvider: InterviewQuestionProvider,
        private val interviewStatisticProvider: InterviewStatisticProvider,
        private val isNewProvider: AttestationIsNewProvider,
        private val isCheckedProvider: AttestationIsCheckedProvider,
        private val testSettingsProvider: TestSettingsProvider,
        private val analyticService: AttestationAnalyticService,
        private val certificateProvider: CertificateProvider,
        private val configurationManager: ConfigurationManager
) {

    /**
     * True only when all four lists are empty; statistics, flags and questions are not counted, so
     * those can remain while this reports empty.
     */
    fun isEmpty(): Boolean {
        return testProvider.list.size + interviewProvider.list.size + testLevelProvider.list.size +
                interviewLevelProvider.list.size == 0
    }

    /**
     * Clears tests, both statistics tables and is-new flags, but leaves levels, questions,
     * is-checked flags and certificates. An SQLException from one call skips every later call: if
     * the test statistic delete fails, interviews and flags stay.
     */
    fun dropAll() {
        try {
            testProvider.deleteAll()
            testStatisticProvider.deleteAll()
            interviewProvider.deleteAll()
            interviewStatisticProvider.deleteAll()
            isNewProvider.deleteAll()
        } catch (e: SQLException) {
            e.printStackTrace()
        }

    }

    fun getTestsStatistic(): List<TestStatistic> {
        return testStatisticProvider.list
    }

    fun getInterviewsStatistic(): List<InterviewStatistic> {
        return interviewStatisticProvider.list
    }

    /**
     * Goes through getOrCreate, unlike the setters below, which use getObject and do nothing for
     * an id that is not stored.
     */
    fun getTestTimestamp(id: Int): Long {
        return testStatisticProvider.getOrCreate(id).timestamp
    }

    /**
     * -1 marks a test that is not stored locally.
     */
    fun getTestUpdateAt(id: Int): Long {
        return testProvider.getObject(id)?.updatedAt ?: -1L
    }

    fun getInterviewTimestamp(id: Int): Long {
        return interviewStatisticProvider.getOrCreate(id).timestamp
    }

    fun getInterviewUpdateAt(id: Int): Long {
        return interviewProvider.getObject(id)?.updatedAt ?: -1L
    }

    /**
     * Scans the provider's full list on every call, so cost grows with the number of stored
     * levels.
     */
    fun containsTestLevel(id: Int): Boolean {
        testLevelProvider.list.forEach {
            if (it.id == id) return true
        }
        return false
    }

    fun containsInterviewLevel(id: Int): Boolean {
        interviewLevelProvider.list.forEach {
            if (it.id == id) return true
        }
        return false
    }

    fun getTestLevelUpdatedAt(id: Int): Long {
        return testLevelProvider.getObject(id)?.updatedAt ?: -1L
    }

    fun getInterviewLevelUpdatedAt(id: Int): Long {
        return interviewLevelProvider.getObject(id)?.updatedAt ?: -1L
    }

    /**
     * Removes the test, its statistic and any queued download under the same positive id. Its
     * questions are not deleted here.
     */
    fun deleteTest(id: Int) {
        testProvider.deleteObject(id)
        testStatisticProvider.deleteObject(id)
        removeDownload(id)
    }

    fun deleteInterview(id: Int) {
        interviewProvider.deleteObject(id)
        interviewStatisticProvider.deleteObject(id)
        // Interview downloads are queued under the negated id
        removeDownload(-id)
    }

    /**
     * Looks up the binder from the application assembly on each call. Nothing is deleted unless
     * the queue holds an AttestationDownloadable for this id.
     */
    private fun removeDownload(id: Int) {
        val serviceBinder: DownloadServiceBinder = BaseApp.application.assembly.getInstance(DownloadServiceBinder::class.java)
        serviceBinder.getDownloadableFromQueue(id, AttestationDownloadable::class.java)?.let {
            serviceBinder.delete(it)
        }
    }

    /**
     * With no scheduler, fromIterable emits synchronously during subscribe, so each level is added
     * before this returns.
     */
    fun saveLevels(levels: List<LevelDTO>) {
        Observable.fromIterable(levels)
                .map { TestLevel(it) }
                .subscribe { testLevel -> testLevelProvider.addObject(testLevel) }
    }

    /**
     * A null list makes fromIterable throw rather than save nothing. The same holds for saveTests
     * and saveInterviews.
     */
    fun saveInterviewLevels(levels: List<InterviewLevelDTO>?) {
        Observable.fromIterable(levels)
                .map { InterviewLevel(it) }
                .subscribe { interviewLevel -> interviewLevelProvider.addObject(interviewLevel) }
    }

    /**
     * Settings are read once and shared by every test in the batch. blockingSubscribe returns only
     * after every test is saved, and the value mapped from each item is discarded.
     */
    fun saveTests(tests: List<AttestationItemDTO>?) {
        val settings = testSettingsProvider.settings
        Observable.fromIterable(tests)
                .map {
                    saveTest(it, settings)
                    0
                }.blockingSubscribe()
    }

    /**
     * For each item, builds a new statistic that keeps lastUserResults from the stored record. The
     * third argument is true only when the incoming currentTurn equals the stored one, e.g. 3 and
     * 3 gives true, 4 and 3 gives false. Both lists are written only after the loop, so an
     * exception mid-loop writes nothing.
     */
    fun saveTestsStatistic(statistic: List<StatisticItemDTO>) {
        val testsStatistic = arrayListOf<TestStatistic>()
        val certificates = arrayListOf<Certificate>()
        statistic.forEach {
            // Items without an id get neither a statistic nor a certificate.
            val id: Int = it.id ?: return@forEach
            val currentTestStatistic = testStatisticProvider.getOrCreate(id)
            testsStatistic.add(TestStatistic(it, currentTestStatistic.lastUserResults, it.currentTurn == currentTestStatistic.currentTurn))

            // The statistic was already queued above, so an item without certificate data still
            // has its statistic saved.
            val certificateInfo: CertificateMaterialDto = it.certificate ?: return@forEach
            // first() throws if no module configuration of this type exists, which aborts the
            // whole batch.
            val moduleConfiguration: ConfigurationModule = configurationManager.getModuleConfigurationForType("evaluations").first()
            // Missing certificate fields fall back to id 0, an empty url and date 0L.
            val certificateItem = CertificateItem(certificateInfo.id ?: 0, certificateInfo.url
                    ?: "", certificateInfo.date ?: 0L)
            certificates.add(Certificate(it.id, "tests", certificateInfo.order, certificateInfo.name, moduleConfiguration.id, moduleConfiguration.title, arrayListOf(certificateItem)))
        }
        testStatisticProvider.addList(testsStatistic)
        certificateProvider.addList(certificates)
    }

    /**
     * For each interview, stores the entity, then deletes all its questions before adding the new
     * ones. The stored set therefore replaces the old one instead of merging with it.
     */
    fun saveInterviews(interviews: List<AttestationItemDTO>?) {
        Observable.fromIterable(interviews)
                .map { item ->
                    val interview = Interview(item, interviewLevelProvider.getObject(item.levelId))
                    interviewProvider.addObject(interview)
                    interviewQuestionProvider.deleteAllByInterviewId(interview.id)
                    interviewQuestionProvider.addList(item.questions?.map { questionDTO ->
                        InterviewQuestion(
                                questionDTO,
                                interview
                        )
                    })
                    item
                }.blockingSubscribe()
    }

    /**
     * Unlike saveTestsStatistic, each record is built only from the DTO, with nothing carried over
     * from an existing entry.
     */
    fun saveInterviewsStatistic(statistic: List<StatisticItemDTO>) {
        Observable.fromIterable(statistic)
                .map { InterviewStatistic(it) }
                .subscribe { interviewStatistic ->
                    interviewStatisticProvider.addObject(
                            interviewStatistic
                    )
                }
    }

    /**
     * addObject works as the save here. Ids with no stored statistic are ignored, so no record is
     * created.
     */
    fun setTimestampToTest(id: Int, timestamp: Long) {
        testStatisticProvider.getObject(id)?.let {
            it.timestamp = timestamp
            testStatisticProvider.addObject(it)
        }
    }

    fun setTimestampToInterview(id: Int, timestamp: Long) {
        interviewStatisticProvider.getObject(id)?.let {
            it.timestamp = timestamp
            interviewStatisticProvider.addObject(it)
        }
    }

    /**
     * Only the value 1 makes the level available; 0, 2 or any other value stores false.
     */
    fun saveTestLevelIsAvailable(id: Int, isAvailable: Int) {
        testLevelProvider.getObject(id)?.let {
            it.isAvailable = isAvailable == 1
            testLevelProvider.addObject(it)
        }
    }

    fun saveLevel(level: LevelDTO) {
        testLevelProvider.addObject(TestLevel(level))
    }

    /**
     * Only an empty, non-null question list triggers this branch; a null list has a null size and
     * skips it. For questions = [], the stored test gets updatedAt 0 instead of the server value,
     * and an analytics event is sent.
     */
    fun saveTest(test: AttestationItemDTO, settings: TestSettings) {
        if (test.questions?.size == 0) {
            test.updatedAt = 0L
            analyticService.sendTestLoadNoQuestionsOrAnswersEvent()
        }
        // The level comes from local storage, so a test whose level was not saved first is built
        // with whatever getObject returns for a missing id.
        val testObject = Test(test, testLevelProvider.getObject(test.levelId), settings)
        testProvider.addObject(testObject)
        // Old questions are deleted one by one by their own id before the new list is added, so
        // stale questions never mix with new ones.
        val questions = testQuestionProvider.getQuestionsByTestID(testObject.id)
        questions?.forEach { common ->
            testQuestionProvider.deleteObject(common.id)
        }

        test.questions?.forEach { question ->
            testQuestionProvider.addObject(TestQuestion(question, testObject))
        }
    }

    fun deleteLevel(id: Int) {
        testLevelProvider.deleteObject(id)
    }

    fun deleteInterviewLevel(id: Int) {
        interviewLevelProvider.deleteObject(id)
    }

    fun getLocalTestLevels(): List<TestLevel> {
        return testLevelProvider.list
    }

    fun getLocalInterviewLevels(): List<InterviewLevel> {
        return interviewLevelProvider.list
    }

    fun getLocalTests(): List<Test> {
        return testProvider.list
    }

    fun getLocalInterviews(): List<Interview> {
        return interviewProvider.list
    }

    fun getChangedIsNewTests(): MutableList<IsNewDto> {
        return isNewProvider.getChangedIsNew(AttestationIsNewProvider.TESTS)
    }

    /**
     * Uses the TESTS constant from AttestationIsNewProvider even though the query goes to the
     * is-checked provider.
     */
    fun getChangedIsCheckedTests(): MutableList<IsNewDto> {
        return isCheckedProvider.getChangedIsChecked(AttestationIsNewProvider.TESTS)
    }

    fun getChangedIsNewInterviews(): MutableList<IsNewDto> {
        return isNewProvider.getChangedIsNew(AttestationIsNewProvider.INTERVIEWS)
    }

    /**
     * Each id inside every DTO is converted with toInt() and deleted from the is-new provider.
     * This is meant to be called with the lists returned by the getChangedIsNew getters.
     */
    fun clearChangedIsNew(tests: List<IsNewDto>) {
        tests.forEach { isNewDto ->
            isNewDto.ids.forEach { item ->
                isNewProvider.deleteObject(item.toInt())
            }
        }
    }

    /**
     * Mirrors clearChangedIsNew, but deletes from the is-checked provider.
     */
    fun clearChangedIsChecked(tests: List<IsNewDto>) {
        tests.forEach { isNewDto ->
            isNewDto.ids.forEach { item ->
                isCheckedProvider.deleteObject(item.toInt())
            }
        }
    }

    /**
     * Clears the changed flag and saves the record again. A missing statistic is ignored.
     */
    fun testStatisticReleaseChanged(id: Int) {
        testStatisticProvider.getObject(id)?.let {
            it.changed = false
            testStatisticProvider.addObject(it)
        }
    }

    /**
     * Same as testStatisticReleaseChanged, but for interview statistics.
     */
    fun interviewStatisticReleaseChanged(id: Int) {
        interviewStatisticProvider.getObject(id)?.let {
            it.changed = false
            interviewStatisticProvider.addObject(it)
        }
    }

}
