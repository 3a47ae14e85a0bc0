/*
 * Checks the per-module new-item counters that the menu provider reports by menu type, and that a
 * module's count survives going offline. Setup runs in a fixed order: it adds the core data
 * container, logs in, fetches configuration, and only then registers a counting event manager for
 * modules 102 and 103. The first test makes every registered manager recount and waits for the
 * menu. It then stores viewed entities in the repository and fires IsNewChanged so the learning
 * module recounts. The second test updates module 103 while online, drops the network, and updates
 * again.
 */
package com.elberex.core.navigation.menu

import android.content.Context
import android.net.ConnectivityManager
import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.CoreDataDependencies
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.isnew.IsNewCountInteractor
import com.elberex.TestApp
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** C9: per-module "new" counters. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class IsNewMenuProviderTest {
    private val app = BaseApp.getApplication() as TestApp
    private val assembly = app.assembly

    /** A module's event manager as the modules write them: recounts from the server's counts. */
    private class CountingManager(moduleId: Int) : SupportEventListenersManager(moduleId) {
        override fun recalculateNewMaterialsCount(): Int = runBlocking(Dispatchers.IO) {
            val interactor = BaseApp.getApplication().assembly.getInstance(IsNewCountInteractor::class.java)
            interactor.updateIsNew(moduleId)
            interactor.getIsNewByModuleId(moduleId)
        }
    }

    @Before
    fun start() {
        assembly.addDependencyContainer(CoreDataDependencies())
        assembly.getInstance(AuthInteractor::class.java)
            .loginIfNeeded(assembly.getInstance(AuthStorage::class.java), "anna", "secret", 1)
        runBlocking { assembly.getInstance(ConfigurationManager::class.java).fetch(1) }
        val store = assembly.getInstance(SupportServicesStore::class.java)
        // Modules 102 and 103 are the only ones given counting managers here.
        listOf(102, 103).forEach { store.register(it, CountingManager(it)) }
    }

    @Test
    fun newCountsPerModule() = runBlocking {
        val menu = assembly.getInstance(IsNewMenuProvider::class.java)
        // Every manager recounts before waitForUpdate, so the assertions below read the refreshed
        // values.
        assembly.getInstance(SupportServicesStore::class.java).getEventManagers().forEach { it.recalculateNewCount() }
        menu.waitForUpdate()

        // The expected values are the server data's counts: 2 for learning_items, 3 for messages
        // and 0 for dashboard. existAnyIsNew is true because at least one count is above zero.
        assertEquals(2, menu.getNewCountByType("learning_items"))
        assertEquals(3, menu.getNewCountByType("messages"))
        assertEquals(0, menu.getNewCountByType("dashboard"))
        assertTrue(menu.existAnyIsNew())

        // both items of the learning module viewed: it recounts on IsNewChanged
        val events = assembly.getInstance(IsNewEntityRepository::class.java)
        // Entities 5 and 6 of module 102 are each added and then persisted with update before the
        // next one, so both views are stored before the event fires.
        events.addIsNew(102, 5, "learning_programs")
        events.update()
        events.addIsNew(102, 6, "trajectory")
        events.update()
        // Only this event makes module 102 recount, so messages stay at 3.
        assembly.getInstance(AppEventBus::class.java).fireEvent(CoreEvents.IsNewChanged(102))

        assertEquals(0, menu.getNewCountByType("learning_items"))
        assertEquals(3, menu.getNewCountByType("messages"))
    }

    @Test
    fun countsStayWhileOffline() = runBlocking {
        val interactor = assembly.getInstance(IsNewCountInteractor::class.java)
        interactor.updateIsNew(103)
        // Clearing the active network info makes the device look offline to code that reads
        // ConnectivityManager.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        // This second update runs offline; the count fetched while online, 3, must stay rather
        // than drop.
        interactor.updateIsNew(103)

        assertEquals(3, interactor.getIsNewByModuleId(103))
    }
}
