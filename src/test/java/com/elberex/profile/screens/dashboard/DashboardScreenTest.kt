/*
 * Tests the profile module's dashboard in the running app: its widget list, the toolbar avatar,
 * single widget types, offline data and the sync banner. Each test opens the dashboard with
 * openDashboard and keeps the manager in a field. It reads the adapter through dashboard(), which
 * waits until items arrive. Widgets come from the stub server's store, so a test that adds one
 * must do so before the dashboard opens.
 */
package com.elberex.profile.screens.dashboard

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.features.is_new.data.ProcessEventsProvider
import com.elberex.core.features.is_new.data.db.ProcessEventTable
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.view.results_widget.RatingData
import com.elberex.core.view.results_widget.Widget
import com.elberex.modules.ModuleManager
import com.elberex.profile.PROFILE_MODULE_ID
import com.elberex.profile.R
import com.elberex.profile.currentModuleId
import com.elberex.profile.currentScreen
import com.elberex.profile.idle
import com.elberex.profile.listTexts
import com.elberex.profile.network
import com.elberex.profile.openDashboard
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.profile.ProfileScreen
import com.elberex.profile.tap
import com.elberex.tasks.screens.process.TaskProcessScreen
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** P1: the dashboard of the profile module ("Home"), the logged-in user's first module. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DashboardScreenTest {
    /**
     * Set by each test before dashboard() is called; lateinit throws if it is read first.
     */
    private lateinit var manager: ModuleManager

    /**
     * Returns the adapter of the dashboard on top, after waiting until it holds at least one item.
     * The cast throws if another screen is on top.
     */
    private fun dashboard(): DashboardAdapter {
        val screen = manager.currentScreen as DashboardScreen
        val adapter = screen.root.findViewById<RecyclerView>(R.id.list).adapter as DashboardAdapter
        idle { adapter.itemCount > 0 }
        return adapter
    }

    @Test
    fun showsTheServersWidgetsAndAWidgetOpensTheModuleItNames() {
        manager = openDashboard()
        // The profile module is the first module opened after login.
        assertEquals(PROFILE_MODULE_ID, manager.currentModuleId)
        val adapter = dashboard()
        val types = adapter.items.map { it.type }
        // containsAll allows other widget types and any order.
        assertTrue(types.toString(), types.containsAll(listOf("continue_learning", "last_activity", "team", "favorites")))
        // the rating goes to the header, not into the list
        assertFalse(types.contains("rating"))

        val list = manager.currentScreen!!.view.root.findViewById<RecyclerView>(R.id.list)
        // The favorites row may be off screen. It is scrolled to and waited for until bound, since
        // tap only finds shown views.
        list.scrollToPosition(types.indexOf("favorites"))
        idle { list.findViewHolderForAdapterPosition(types.indexOf("favorites")) != null }
        // Tapping a favorite opens its task in module 105, a different module from the dashboard.
        tap(list, "Shelf check")
        // Waits for the task screen. If it never opens, the module check below fails after idle's
        // full rounds.
        idle { manager.currentScreen is TaskProcessScreen }
        assertEquals(105, manager.currentModuleId)
    }

    @Test
    fun theAvatarOpensTheProfileMenu() {
        manager = openDashboard()
        dashboard()
        val toolbar = manager.currentScreen!!.view.root.findViewById<Toolbar>(R.id.toolbar)
        val profile: MenuItem = toolbar.menu.findItem(R.id.profile)
        // The profile item is an action view, so its view is clicked rather than the menu item.
        profile.actionView!!.performClick()
        idle { manager.currentScreen is ProfileScreen }
        assertTrue(manager.currentScreen is ProfileScreen)
    }

    /** The KPI widget shows its title and the user's points. */
    @Test
    fun theKpiWidgetShowsThePoints() {
        (BaseApp.getApplication() as TestApp).server.store.add("dashboard_widgets", JsonParser.parseString(
            """{"user_id": 7, "id": 9, "name": "KPI", "order": 9, "type": "kpi", "data": {"points": 45, "max_points": 100}}"""
        ).asJsonObject)
        // The widget was added to the server store above, before opening, so the first load
        // includes it.
        manager = openDashboard()
        dashboard()
        val texts = listTexts(manager.currentScreen!!.view.root.findViewById(R.id.list))
        // listTexts reads every row, even rows below the visible area. Points and maximum are
        // joined as "45 / 100".
        assertTrue(texts.toString(), texts.containsAll(listOf("KPI", "45 / 100")))
    }

    /** A rating widget's row (its data on the header otherwise) shows the user, place and points. */
    @Test
    fun aRatingWidgetShowsThePlaceAndPoints() {
        manager = openDashboard()
        // Sets the adapter's items directly to one rating widget, without the server, so a rating
        // row is drawn in the list.
        dashboard().items = listOf(Widget(3, "Rating", 3, "rating", data = RatingData(4, 120, "Anna Berg")))
        val texts = listTexts(manager.currentScreen!!.view.root.findViewById(R.id.list))
        // The row's texts in depth-first order: name, place, points value, then its label.
        assertEquals(listOf("Anna Berg", "4 place", "120", "points"), texts)
    }

    /** Offline the widgets come from the stored data: the offline banner first, then the stored favorites. */
    @Test
    fun offlineShowsTheStoredData() {
        openDashboard()
        // Fetches the favorites while still online, so they are stored for offline use.
        runBlocking { BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java).fetch() }
        // From here on the network provider reports no connection.
        network(connected = false)
        manager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        // Replacing the profile module builds the dashboard again, and this time it loads with the
        // network off.
        manager.replaceModule(PROFILE_MODULE_ID, null)
        idle()
        val items = dashboard().items
        // The offline banner comes first, ahead of the stored widgets.
        assertEquals("offline", items.first().type)
        assertTrue(items.any { it.type == "favorites" })
    }

    /** The sync banner shows while stored results wait to be sent; its tap sends them and it hides. */
    @Test
    fun theSyncBannerShowsWhileResultsWait() {
        manager = openDashboard()
        val banner = manager.currentScreen!!.view.root.findViewById<android.view.View>(R.id.sync_error)
        // The created process event leaves a result waiting to be sent. refreshUpdateState then
        // makes the banner show.
        BaseApp.getApplication().assembly.getInstance(ProcessEventsProvider::class.java)
            .create(ProcessEventTable().apply { moduleId = 110; entityId = EntityKey("discover", 302) })
        BaseApp.getApplication().assembly.getInstance(FullSyncService::class.java).refreshUpdateState()
        idle { banner.isShown }
        assertTrue(banner.isShown)

        // Tapping the sync image sends the waiting results, and the banner then hides.
        banner.findViewById<android.view.View>(R.id.sync_image).performClick()
        idle { !banner.isShown }
        assertFalse(banner.isShown)
    }
}
