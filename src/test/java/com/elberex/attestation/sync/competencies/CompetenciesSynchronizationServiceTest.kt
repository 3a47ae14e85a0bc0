/*
 * Robolectric tests run CompetenciesSynchronizationService against the server store. `sync` turns
 * the service's listener callbacks into a CompletableDeferred and blocks on it, so every sync has
 * finished before its results are read. The first test marks test 301 as viewed, syncs twice, and
 * checks the pulled test, its answer statistic, the cleared view marks and the server's new flag.
 * The second test turns the module off and expects the sync to end with nothing stored.
 */
package com.elberex.attestation.sync.competencies

import com.elberex.TestApp
import com.elberex.attestation.COMPETENCIES_MODULE_ID
import com.elberex.attestation.data.providers.competencies.CompetenciesIsNewProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.instance
import com.elberex.attestation.turnModuleOff
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.logIn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** AT6: the competencies synchronizer against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class CompetenciesSynchronizationServiceTest {

    @Before
    fun setUp() = logIn()

    private fun sync() = runBlocking {
        // onEndUpdate completes the deferred, and onError completes it with the exception, which
        // `await` then throws into the test.
        val done = CompletableDeferred<Unit>()
        instance<CompetenciesSynchronizationService>().sync(object : UpdateListener {
            override fun onEndUpdate() {
                done.complete(Unit)
            }

            override fun onError(ex: Exception) {
                done.completeExceptionally(ex)
            }
        })
        done.await()
    }

    @Test
    fun pullsTheTestsAndRecordsAndSendsTheViewedOnes() {
        // 301 is marked as viewed on the device, so the sync below has a view mark to send.
        instance<CompetenciesIsNewProvider>().add(301)
        sync()
        val test = instance<CompetenciesProvider>().getObject(301)
        assertEquals(2, test.turnsCount)
        val statistic = instance<CompetenciesTestStatisticProvider>().getObject(301)
        assertEquals(listOf(3011, 3012), statistic.userResults.map { it.id })
        assertEquals(listOf(false, true), statistic.userResults.map { it.isCorrectAnswered })
        // The view mark is cleared once the sync has run, as the test's name says it was sent.
        assertTrue(instance<CompetenciesIsNewProvider>().ids.isEmpty())
        // viewed: the server no longer marks it new
        sync()
        // `isNew` is a number here; after the second sync it is 0.
        assertEquals(0, instance<CompetenciesProvider>().getObject(301).isNew)
    }

    @Test
    fun endsAtOnceWhenTheModuleIsOff() {
        turnModuleOff(COMPETENCIES_MODULE_ID)
        sync()
        assertTrue(instance<CompetenciesProvider>().list.isEmpty())
    }
}
