package com.elberex.view

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.logIn
import com.elberex.modules.ElberexLegacyModuleFactory
import com.elberex.modules.MainModule
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** S1: the start, from the launcher to the first module. */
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
}
