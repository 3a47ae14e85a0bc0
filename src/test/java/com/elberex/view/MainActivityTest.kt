package com.elberex.view

import android.os.Looper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.R
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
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

    @Test
    fun loggedOutTheLauncherRootsTheAuthorizationModule() {
        val activity = startActivities(LauncherIntent(null)).get()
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
        assertTrue(activity.onOptionsItemSelected(home))
    }

    @Test
    fun backClosesTheDrawerAModuleShownClosesItAndTheAppBarFollowsTheScreen() {
        logIn()
        val activity = startActivities(LauncherIntent(null)).get() as MainActivity
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // the drawer slides as the screen is drawn
        val settle = { repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() } }
        activity.openDrawer()
        settle()
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerVisible(GravityCompat.START))
        assertFalse(activity.isFinishing)

        moduleManager.replaceModule(106, null)
        assertEquals("My team", activity.supportActionBar!!.title)
        activity.openDrawer()
        settle()
        // Messages bring their own toolbar
        moduleManager.replaceModule(103, null)
        settle()
        assertFalse(drawer.isDrawerVisible(GravityCompat.START))
        assertFalse(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun backFromAModuleALinkOpensShowsTheScreenBelowInTheNewActivity() {
        logIn()
        startActivities(LauncherIntent(null))
        moduleManager.replaceModule(106, null)
        val below = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen!!
        val activity = startActivities(LauncherIntent("elberex://app/results/108/kpi")).get() as MainActivity

        activity.onBackPressedDispatcher.onBackPressed()

        assertSame(below, activity.currentScreen)
        assertSame(activity.activityContainer, below.view.root.parent)
        // its drawer button, bound to the activity it was made in, opens the new one's drawer
        (below.view.root.context as MainActivity).openDrawer()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() }
        assertTrue(drawer.isDrawerVisible(GravityCompat.START))
    }
}
