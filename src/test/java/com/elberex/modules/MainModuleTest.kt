/*
 * Checks how the main module chooses what opens under it: the configured first module when there
 * are no arguments, the module named by a link, or a saved list of modules. Each test roots the
 * main module through ModuleManager, starts the activity that call launched, and idles the main
 * looper. It then reads module ids from the flattened router tree. Setup logs in and adds a
 * dependency container whose router factory gives every module type a bare BaseRouter.
 */
package com.elberex.modules

import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.module.RouterFactory
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.MainModuleArguments
import com.elberex.feather.Provides
import com.elberex.logIn
import com.elberex.router.Router
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.startActivities
import com.elberex.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** S1: the main module's three ways to open its first module. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MainModuleTest {
    private val moduleManager get() = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)

    @Before
    fun setUp() {
        logIn()
        // every module type gets a router without screens of its own
        BaseApp.getApplication().assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            fun routers(): RouterFactory = object : RouterFactory {
                // Every type gets a BaseRouter over a fresh Router, so module ids can be checked
                // without any screens being built.
                override fun create(type: String) = BaseRouter(Router())
            }
        })
    }

    private lateinit var activity: android.app.Activity

    private fun openMain(arguments: ModuleArguments?): List<Int> {
        moduleManager.rootModule(MainModule.MODULE_ID, arguments)
        // rootModule launches an activity, which is taken from the shadow application's started
        // intents and brought up here. It is kept in the field so the back test can reach it.
        activity = startActivities(shadowOf(BaseApp.getApplication()).nextStartedActivity).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity is MainActivity)
        // The ids come in tree order, with the main module first.
        return moduleManager.router.flatten().map { it.item.getId() }
    }

    @Test
    fun opensTheConfiguredFirstModule() {
        // With null arguments the configured first module, 101, opens under the main module.
        assertEquals(listOf(MainModule.MODULE_ID, 101), openMain(null))
    }

    @Test
    fun opensTheModuleOfALink() {
        // The link's path holds 103, and 103 is the module opened.
        assertEquals(listOf(MainModule.MODULE_ID, 103), openMain(MainModuleArguments("elberex://app/messages/103/contacts")))
    }

    @Test
    fun opensTheModulesItShowedBefore() {
        // Restoring the saved list 102, 103 rebuilds both modules in that order above the main
        // module.
        assertEquals(listOf(MainModule.MODULE_ID, 102, 103), openMain(ContainerRouterStateModuleArguments(listOf(102, 103))))
        // S3: back closes the module above the first one, then, on the first module, the activity
        val back = (activity as androidx.activity.ComponentActivity).onBackPressedDispatcher
        back.onBackPressed()
        assertEquals(listOf(MainModule.MODULE_ID, 102), moduleManager.router.flatten().map { it.item.getId() })
        back.onBackPressed()
        // The second back press leaves the tree as it was and finishes the activity instead.
        assertEquals(listOf(MainModule.MODULE_ID, 102), moduleManager.router.flatten().map { it.item.getId() })
        assertTrue(activity.isFinishing)
    }
}
