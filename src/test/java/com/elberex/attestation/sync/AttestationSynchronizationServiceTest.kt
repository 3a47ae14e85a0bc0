/*
 * Robolectric tests run AttestationSynchronizationService.await against the server store and read
 * the result through the app's providers. The first test checks the first pull: levels, test 201
 * and its questions, interviews, and the competencies sync that follows. It then stores a changed
 * local attempt and syncs again to see it sent and its server effects pulled back. The other tests
 * edit or remove server records between two syncs, or turn the module off between them, and check
 * what the device keeps.
 */
package com.elberex.attestation.sync

import com.elberex.TestApp
import com.elberex.attestation.EVALUATIONS_MODULE_ID
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.instance
import com.elberex.attestation.turnModuleOff
import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.logIn
import com.elberex.stubserver.int
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** AT5: the evaluations synchronizer against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class AttestationSynchronizationServiceTest {
    private lateinit var service: AttestationSynchronizationService

    @Before
    fun setUp() {
        logIn()
        // The type of `service` gives the type argument to `instance()`.
        service = instance()
    }

    @Test
    fun pullsTheModuleAndSendsAnAttempt() = runBlocking {
        service.await()
        // Levels are compared in listOrdered order: level 1 starts open and level 2 closed.
        assertEquals(listOf(1 to true, 2 to false), instance<TestLevelProvider>().listOrdered.map { it.id to it.isAvailable })
        val test = instance<TestProvider>().getObject(201)
        assertEquals(listOf(2011, 2012, 2013), test.questions.map { it.id })
        assertEquals(6, test.maxScores)
        assertTrue(test.isNew)
        assertEquals(401, instance<InterviewProvider>().list.single().id)
        assertTrue(instance<InterviewStatisticProvider>().getObject(401).completed)
        // the competencies sync follows
        assertEquals("Customer focus", instance<CompetenciesProvider>().getObject(301).name)

        // a passed attempt made on the device goes to the server, which opens the next level and gives the certificate
        instance<TestStatisticProvider>().addObject(TestStatistic(201).apply {
            currentTurn = 1
            userScores = 4
            changed = true
        })
        service.await()
        val kept = instance<TestStatisticProvider>().getObject(201)
        // After the upload the mark is cleared, a server timestamp is set, and the local score is
        // kept.
        assertFalse(kept.changed)
        assertTrue(kept.timestamp > 0)
        assertEquals(4, kept.userScores)
        assertTrue(instance<TestLevelProvider>().getObject(2).isAvailable)
        assertNotNull(instance<CertificateProvider>().getObject(EntityKey("tests", 201)))
    }

    @Test
    fun followsTheServersChanges() = runBlocking {
        service.await()
        val store = (BaseApp.getApplication() as TestApp).server.store
        // Test 202 is removed from the server and test 201 renamed with a new updated_at, so the
        // second sync must delete the one and update the other.
        store.remove("evaluation_tests") { it.int("id") == 202 }
        store.list("evaluation_tests").first { it.int("id") == 201 }.apply {
            addProperty("name", "Safety rules")
            addProperty("updated_at", 1712900000)
        }
        service.await()
        assertNull(instance<TestProvider>().getObject(202))
        assertEquals("Safety rules", instance<TestProvider>().getObject(201).name)
        // Updating the test's fields leaves its three questions in place.
        assertEquals(3, instance<TestProvider>().getObject(201).questions.size)
    }

    @Test
    fun dropsTheDataWhenTheModuleIsOff() = runBlocking {
        service.await()
        // With the module off, the next sync clears the stored tests and interviews.
        turnModuleOff(EVALUATIONS_MODULE_ID)
        service.await()
        assertTrue(instance<TestProvider>().list.isEmpty())
        assertTrue(instance<InterviewProvider>().list.isEmpty())
    }
}
