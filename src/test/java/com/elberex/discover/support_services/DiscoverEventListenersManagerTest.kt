/*
 * Tests the support service of module 110: it fetches the new-material count from the test server,
 * stores it in DiscoverIsNewStorage, lowers it when a material is opened, and empties its three
 * provider tables on a DataDrop event. The order in setUp is required: the module is added to the
 * company configuration in the server's store before login, the support services are loaded, and
 * only then is the manager for module 110 taken from SupportServicesStore.
 */
package com.elberex.discover.support_services

import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.discover.DiscoverIsNewStorage
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.data.beans.DiscoverCategoryBean
import com.elberex.discover.data.beans.DiscoverIsNewBean
import com.elberex.discover.data.providers.DiscoverIsNewProvider
import com.elberex.discover.data.providers.DiscoversCategoryProvider
import com.elberex.discover.data.providers.DiscoversProvider
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import com.elberex.services.SupportServicesLoader
import com.google.gson.JsonObject
import com.elberex.stubserver.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** D3: the discover module's support service counts new materials for the drawer (less once one is opened) and drops its data. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DiscoverEventListenersManagerTest {
    /**
     * This is a getter, so each use reads the assembly of the current application.
     */
    private val assembly get() = BaseApp.getApplication().assembly
    private lateinit var manager: DiscoverEventListenersManager

    @Before
    fun setUp() {
        configureModule()
        logIn()
        assembly.getInstance(SupportServicesLoader::class.java).load()
        manager = assembly.getInstance(SupportServicesStore::class.java).getEventManager(110) as DiscoverEventListenersManager
    }

    /** The example company has no discovers module: it gets one (110) before the configuration is fetched. */
    private fun configureModule() {
        val store = (BaseApp.getApplication() as TestApp).server.store
        // The !! fails the setup if the store has no company with id 1.
        store.find("companies") { it.int("id") == 1 }!!.getAsJsonObject("configuration").getAsJsonArray("modules")
            .add(JsonObject().apply {
                addProperty("id", 110)
                addProperty("type", "discovers")
                addProperty("title", "Discover")
                addProperty("available", true)
                addProperty("order", 8)
            })
    }

    @Test
    fun storesTheNewCountOfTheServer() {
        // The count is recalculated from the server, and the result is held both by the manager
        // and by the storage.
        manager.recalculateNewCount()

        assertEquals(2, manager.getIsNewCount())
        assertEquals(2, assembly.getInstance(DiscoverIsNewStorage::class.java).getNewCount())
    }

    @Test
    fun aMaterialOpenedIsNoLongerCounted() {
        // Opening material 301 from its link should take it out of the count, which goes from 2 to
        // 1.
        startActivities(LauncherIntent(null))
        assembly.getInstance(ModuleManager::class.java).forward("elberex://app/discovers/110/301")
        val storage = assembly.getInstance(DiscoverIsNewStorage::class.java)
        var waits = 0
        // The loop polls for up to 100 rounds of one virtual second plus 50 ms of real time,
        // because the update arrives from other threads.
        while (storage.getNewCount() != 1 && waits++ < 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
        }

        assertEquals(1, storage.getNewCount())
    }

    @Test
    fun dataDropEmptiesTheTables() {
        val discovers = assembly.getInstance(DiscoversProvider::class.java)
        val categories = assembly.getInstance(DiscoversCategoryProvider::class.java)
        val isNew = assembly.getInstance(DiscoverIsNewProvider::class.java)
        // One row goes into each table, so each list is non-empty before the drop.
        discovers.addObject(DiscoverBean(301, "Store tour", 1))
        categories.addObject(DiscoverCategoryBean(1, "Videos"))
        isNew.addObject(DiscoverIsNewBean(301))

        // DataDrop is fired through the app event bus; afterwards all three tables must be empty.
        assembly.getInstance(AppEventBus::class.java).fireEvent(CoreEvents.DataDrop())

        assertTrue(discovers.list.isEmpty())
        assertTrue(categories.list.isEmpty())
        assertTrue(isNew.list.isEmpty())
    }
}
