/*
 * Checks how the configuration manager fetches a company's configuration, stores it and reads it
 * back. The first test builds a fresh manager over the same DAO provider, so every value it
 * asserts must come from storage rather than the fetching instance's memory. The other tests show
 * that a failing fetch keeps the stored configuration and what a manager returns before anything
 * has been fetched.
 */
package com.elberex.core.services.configuration

import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.providers.VerificationFieldsOrderProvider
import com.elberex.core.services.CodeException
import com.elberex.TestApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** C5: the company configuration fetched from the server stand-in, stored and read back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ConfigurationManagerTest {
    private val assembly get() = BaseApp.getApplication().assembly
    private val manager get() = assembly.getInstance(ConfigurationManager::class.java)

    @Test
    fun configurationIsFetchedStoredAndReadBack() {
        runBlocking { manager.fetch(1) }

        // read back from the database by a new manager
        val stored = ConfigurationManager(assembly.getInstance(ConfigurationDaoProvider::class.java))
        assertEquals(1, stored.configuration.companyId)
        assertEquals("Elberex Demo", stored.configuration.company?.name)
        assertEquals(30, stored.configuration.getApiTimeout())
        assertTrue(stored.configuration.isNewsFeedEnabled())
        assertEquals("login", stored.configuration.getSingleAuthType())
        // Module types come back in the stored order.
        assertEquals(listOf("dashboard", "learning_items", "messages", "tasks", "team", "events", "results", "infos", "discovers", "achievements", "evaluations", "competencies"), stored.availableModules.map { it.type })
        assertEquals(101, stored.firstModuleId)
        assertEquals("links", stored.getModuleConfiguration(104)?.type)
        assertEquals(103, stored.getSupportModuleConfiguration("messages")?.id)
        // A provider built with no arguments still returns the fetched verification field order.
        assertEquals(listOf("email", "phone"), VerificationFieldsOrderProvider().get())
        // The fetch also sets the company id the app reports.
        assertEquals(1, assembly.getInstance(CompanyIdProvider::class.java).get())
    }

    @Test
    fun serverErrorKeepsTheStoredConfiguration() {
        runBlocking { manager.fetch(1) }
        // The fetch for company 99 fails, and fetch throws a CodeException carrying the server's
        // code.
        val error = runCatching { runBlocking { manager.fetch(99) } }.exceptionOrNull()
        assertEquals(3012, (error as CodeException).code)
        // The configuration fetched for company 1 is still served.
        assertEquals(1, manager.configuration.companyId)
    }

    @Test
    fun emptyBeforeTheFirstFetch() {
        // With nothing stored, firstModuleId is null and flags read false.
        assertEquals(null, manager.firstModuleId)
        assertFalse(manager.configuration.isAllowPdfShare())
    }
}
