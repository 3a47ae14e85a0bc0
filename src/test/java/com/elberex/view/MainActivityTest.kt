/*
 * Starts the app through LauncherIntent and checks which activity and root module come up, with or
 * without logIn first. It then drives the main activity's drawer, back button and action bar while
 * ModuleManager replaces the module on top. The module manager is fetched again from the assembly
 * on each use, since every test has its own application. settle is the shared wait: it runs queued
 * looper work and steps the drawer's slide, because neither runs by itself here.
 */
package com.elberex.view

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.R
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.events.CoreEvents
import com.elberex.core.features.is_new.data.ProcessEventsProvider
import com.elberex.core.features.is_new.data.db.ProcessEventTable
import com.elberex.logIn
import com.elberex.modules.ElberexLegacyModuleFactory
import com.elberex.modules.MainModule
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

/** S1: the start, from the launcher to the first module; S3: the drawer, back and the app bar over the modules. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MainActivityTest {
    private val moduleManager get() = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)

    /** Lets the drawer slide as the screen is drawn, and the server's replies (on network threads) come. */
    private fun settle(drawer: DrawerLayout) = repeat(20) {
        // Each of the twenty rounds sleeps so replies from network threads can arrive, then gives
        // the main looper 50 ms.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // computeScroll steps the drawer's settling slide, as a drawn frame would, so
        // isDrawerVisible reflects where the slide ends.
        drawer.computeScroll()
    }

    @Test
    fun loggedOutTheLauncherRootsTheAuthorizationModule() {
        val activity = startActivities(LauncherIntent(null)).get()
        // Without a login the launcher gives the single-module activity, not MainActivity.
        assertTrue(activity is SingleModuleActivity)
        assertEquals(ElberexLegacyModuleFactory.AUTHORIZATION_MODULE_ID, moduleManager.router.root!!.getId())
    }

    @Test
    fun loggedInTheAuthorizationModuleHandsOnToTheMainModule() {
        logIn()
        val activity = startActivities(LauncherIntent(null)).get()
        assertTrue(activity is MainActivity)
        assertTrue(moduleManager.router.root is MainModule)
        assertTrue((BaseApp.getApplication() as TestApp).isCoreActivityVisible)
        // the first module (the dashboard) shows no screen here: the toolbar's home still opens the drawer
        val home = RoboMenuItem(android.R.id.home)
        // A true result means the home item was handled even though the first module shows no
        // screen.
        assertTrue(activity.onOptionsItemSelected(home))
    }

    @Test
    fun backClosesTheDrawerAModuleShownClosesItAndTheAppBarFollowsTheScreen() {
        logIn()
        val activity = startActivities(LauncherIntent(null)).get() as MainActivity
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val settle = { settle(drawer) }
        activity.openDrawer()
        settle()
        // With the drawer open, back must only close it; the activity must not finish.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerVisible(GravityCompat.START))
        assertFalse(activity.isFinishing)

        // Replacing the top module sets the action bar title to that module's title at once, with
        // no settle needed.
        moduleManager.replaceModule(106, null)
        assertEquals("My team", activity.supportActionBar!!.title)
        activity.openDrawer()
        settle()
        // Messages bring their own toolbar
        moduleManager.replaceModule(103, null)
        settle()
        // Opening a module closes the drawer that was opened just before it.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START))
        assertFalse(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun backFromAModuleALinkOpensShowsTheScreenBelowInTheNewActivity() {
        logIn()
        startActivities(LauncherIntent(null))
        moduleManager.replaceModule(106, null)
        // The screen on top of that module's router is kept before the deep link starts a second
        // MainActivity.
        val below = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen!!
        val activity = startActivities(LauncherIntent("elberex://app/results/108/kpi")).get() as MainActivity

        activity.onBackPressedDispatcher.onBackPressed()

        // The same screen object comes back, and its existing view is moved into the new
        // activity's container rather than built again.
        assertSame(below, activity.currentScreen)
        assertSame(activity.activityContainer, below.view.root.parent)
        // its drawer button, bound to the activity it was made in, opens the new one's drawer
        (below.view.root.context as MainActivity).openDrawer()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        settle(drawer)
        assertTrue(drawer.isDrawerVisible(GravityCompat.START))
    }

    /** S3/T9/P7: the drawer's sync (its own image, over the dashboard's) sends the views stored offline, hides its row and says so. */
    @Test
    fun theDrawersSyncSendsTheStoredResults() {
        logIn()
        BaseApp.getApplication().appEventBus.fireEvent(CoreEvents.Login())
        val activity = startActivities(LauncherIntent(null)).get() as MainActivity
        val events = BaseApp.getApplication().assembly.getInstance(ProcessEventsProvider::class.java)
        // One stored event for module 110 is what the sync has to send, and it is what makes the
        // drawer's sync row show.
        events.create(ProcessEventTable().apply { moduleId = 110; entityId = EntityKey("discover", 302) })
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val row = activity.findViewById<View>(R.id.sync_widget)
        activity.openDrawer()
        settle(drawer)
        assertTrue(row.isShown)

        row.findViewById<View>(R.id.sync_image).performClick()
        // Up to fifteen more settle rounds, stopping once the row hides, because the sync ends
        // only after the server's replies arrive.
        repeat(15) { if (row.isShown) settle(drawer) }
        settle(drawer)
        assertTrue(events.list.isEmpty())
        assertFalse(row.isShown)
        // The snackbar's text is found by the Material library's id in this activity's views.
        assertEquals("Results updated", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }
}
