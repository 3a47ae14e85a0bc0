/*
 * Opens events module 107 and checks its home screen: there are two pager tabs, the scheduled
 * EventsScreen and the PlansScreen, each with its title, and the home title is the first tab's. It
 * then checks the analytics log: the plans tab's event is written to the "Analytics" log tag only
 * after the pager moves to that tab. The pages appear only once the server has answered, so the
 * test polls the main looper before it asserts.
 */
package com.elberex.events.screens.home

import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.events.screens.events.EventsScreen
import com.elberex.events.screens.planing.PlansScreen
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** E1, E6: the events module opens on its home with the "scheduled" tab and, as plans exist, the "plans" tab, each titled; opening a tab is logged. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class EventsHomeViewTest {

    @Test
    fun opensTheTabsOfEventsAndPlans() {
        logIn()
        startActivities(LauncherIntent(null))
        val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        moduleManager.replaceModule(107, null)

        val home = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen as EventsHomeScreen
        // the home asks the server whether there are plans
        var waits = 0
        // Up to 100 rounds of one virtual second plus a 50 ms sleep, until the pager has pages.
        while (home.view.pagerAdapter.items.isEmpty() && waits++ < 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
        }
        val pages = home.view.pagerAdapter.items
        // There are two pages because the server reports plans; the order is events, then plans.
        assertEquals(2, pages.size)
        assertTrue(pages[0] is EventsScreen)
        assertTrue(pages[1] is PlansScreen)
        // The home screen's title is the same as the first tab's.
        assertEquals("Events", home.view.getTitle())
        assertEquals(listOf("Events", "Plans"), (0..1).map { home.view.pagerAdapter.getPageTitle(it).toString() })

        // E6: the plans tab's action is logged when that tab is opened, not with the module
        fun analytics() = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        // Opening the module alone doesn't log the plans tab event.
        assertTrue("events_open_plans_tab_btn" !in analytics())
        // Moving the pager to index 1 selects the plans tab, and the loop then waits for its event
        // to show up in the log.
        home.view.pagerView.currentItem = 1
        waits = 0
        while ("events_open_plans_tab_btn" !in analytics() && waits++ < 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
        }
        assertTrue("events_open_plans_tab_btn" in analytics())
    }
}
