/*
 * Logs in, adds a router factory to the assembly, and starts the main activity to check the
 * drawer's menu. It checks the first three titles, the item count, the user name shown, and that
 * tapping an item replaces the top module. The exit button then starts an activity, which the test
 * launches itself. That activity must be the single-module one, with authorization at the root.
 * The extra container is added before the launcher starts, so modules are built with its routers.
 */
package com.elberex.view.menu

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.module.RouterFactory
import com.elberex.core.screens.BaseRouter
import com.elberex.feather.Provides
import com.elberex.logIn
import com.elberex.modules.ElberexLegacyModuleFactory
import com.elberex.modules.ElberexRouterFactory
import com.elberex.modules.ModuleManager
import com.elberex.router.Router
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.startActivities
import com.elberex.view.SingleModuleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** S3: the navigation drawer of the main activity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DrawerMenuControllerTest {
    private val moduleManager get() = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)

    @Test
    fun listsTheAvailableModulesAndOpensTheOneTapped() {
        logIn()
        // ElberexRouterFactory gives null for a type it does not know, and the fallback BaseRouter
        // lets every listed module open.
        BaseApp.getApplication().assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            fun routers(): RouterFactory = object : RouterFactory {
                // the app's own routers, and one without screens for every other type
                override fun create(type: String) = ElberexRouterFactory().create(type) ?: BaseRouter(Router())
            }
        })
        val activity = startActivities(LauncherIntent(null)).get()
        val menu = activity.findViewById<RecyclerView>(R.id.menu)
        // The menu fills from server replies on other threads, so this waits up to 50 rounds of a
        // 20 ms sleep and 100 ms of looper time. It stops once the adapter has items.
        repeat(50) {
            if (menu.adapter!!.itemCount == 0) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
        }
        // getChildAt reads laid-out rows, so only the first three are read, and index 2 is the
        // third row.
        val titles = (0 until 3).map { menu.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
        assertEquals(listOf("Home", "Learning", "Messages"), titles)
        // the available modules of the example company, in their order
        assertEquals(12, menu.adapter!!.itemCount)
        assertEquals("Berg Anna", activity.findViewById<TextView>(R.id.name).text.toString())

        // Tapping the third row, titled Messages, must put module 103 on top.
        menu.getChildAt(2).performClick()
        assertEquals(103, moduleManager.router.currentItem!!.getId())

        activity.findViewById<View>(R.id.exit).performClick()
        // The exit's start may still be queued on the main looper; if nothing is recorded yet, the
        // looper runs once and the start is read again.
        val next = startActivities(shadowOf(BaseApp.getApplication()).nextStartedActivity ?: run {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(BaseApp.getApplication()).nextStartedActivity
        }).get()
        assertTrue(next is SingleModuleActivity)
        assertEquals(ElberexLegacyModuleFactory.AUTHORIZATION_MODULE_ID, moduleManager.router.root!!.getId())
    }
}
