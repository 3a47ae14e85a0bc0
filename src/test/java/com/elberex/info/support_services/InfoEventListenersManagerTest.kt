/*
 * Covers the info module's support service. Before login, setUp adds module 109 to company 1's
 * configuration in the server store, so loading the support services creates the module's event
 * manager. It then stores two materials, a view record for each, and an InfoMaterialIsNew record
 * for material 2. The tests fire app events through the event bus and read the provider's
 * downloadable list and statistics. They also recompute the new count with the network off.
 */
package com.elberex.info.support_services

import android.content.Context
import android.net.ConnectivityManager
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.data.providers.InfoDaoProvider
import com.elberex.logIn
import com.elberex.services.SupportServicesLoader
import com.j256.ormlite.dao.Dao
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

/** I3: the info module's support service drops its data, its content on a locale change, and counts new items offline. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class InfoEventListenersManagerTest {
    /**
     * A getter, so each use reads the assembly of the application currently running.
     */
    private val assembly get() = BaseApp.getApplication().assembly
    private lateinit var manager: InfoEventListenersManager
    private lateinit var provider: InfoCompoundProvider

    @Before
    fun setUp() {
        configureModule()
        logIn()
        // The manager for module 109 exists only after the support services are loaded, so this
        // precedes the lookup.
        assembly.getInstance(SupportServicesLoader::class.java).load()
        manager = assembly.getInstance(SupportServicesStore::class.java).getEventManager(109) as InfoEventListenersManager
        provider = assembly.getInstance(InfoCompoundProvider::class.java)
        val materials: Dao<InfoMaterial, Int> = assembly.getInstance(InfoDaoProvider::class.java).getDaoForClass(InfoMaterial::class.java)
        materials.create(InfoMaterial(1, 10, "Safety rules", "http://127.0.0.1/files/info/1.pdf", 100))
        materials.create(InfoMaterial(2, 10, "Price list", "http://127.0.0.1/files/info/2.pdf", 100))
        provider.addMaterialStatisticView(InfoMaterialViewDate(1, 1712822400))
        provider.addMaterialStatisticView(InfoMaterialViewDate(2, 1712822400))
        provider.addMaterialStatisticIsNew(InfoMaterialIsNew(2), 10)
    }

    /** The example company has no infos module: it gets one (109) before the configuration is fetched. */
    private fun configureModule() {
        val store = (BaseApp.getApplication() as TestApp).server.store
        // !! fails the setup when company 1 is missing; the module is appended to the stored
        // configuration's modules array.
        store.find("companies") { it.int("id") == 1 }!!.getAsJsonObject("configuration").getAsJsonArray("modules")
            .add(JsonObject().apply {
                addProperty("id", 109)
                addProperty("type", "infos")
                addProperty("title", "Info")
                addProperty("available", true)
                addProperty("order", 8)
            })
    }

    @Test
    fun dataDropDeletesTheModulesData() {
        assembly.getInstance(AppEventBus::class.java).fireEvent(CoreEvents.DataDrop())

        // A data drop clears both the materials and their view statistics.
        assertTrue(provider.downloadableList.isEmpty())
        assertTrue(provider.getMaterialStatistic(1).isEmpty())
    }

    @Test
    fun localeChangeDeletesOnlyTheContent() {
        assembly.getInstance(AppEventBus::class.java).fireEvent(CoreEvents.LocaleChanged())

        assertTrue(provider.downloadableList.isEmpty())
        // A locale change clears the materials but keeps the view statistics, so material 1's view
        // date is still read back.
        assertEquals(1712822400, provider.getMaterialStatistic(1).single().getViewDate())
    }

    @Test
    fun offlineTheNewCountIsTheStoredOne() {
        val app = BaseApp.getApplication()
        // Taking the network away makes recalculateNewCount rely on what is stored locally.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        manager.recalculateNewCount()

        // material 1 is viewed but still new; material 2 was seen
        assertEquals(1, manager.getIsNewCount())
    }
}
