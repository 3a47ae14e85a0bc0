/*
 * Opens a discover material through a deep link in the full test app, with the test user logged in
 * and the test server answering. It then reads the details screen's title and like count, taps the
 * like count, and checks both the updated count and the like request in the server's store. The
 * screen is found through ModuleManager's router and then the module's own router.
 */
package com.elberex.discover.screens.details

import android.os.Looper
import android.widget.TextView
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.discover.R
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.elberex.stubserver.ProcessEventsRoutes
import com.elberex.stubserver.int
import com.elberex.stubserver.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** D2: a discover material opened by its link: its page and player, and a like that reaches the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DiscoverMaterialDetailsViewTest {

    /**
     * Up to 100 rounds: each advances the main looper by one virtual second and then sleeps 50 ms
     * of real time, so work on other threads can post back. It returns as soon as done() holds; on
     * a timeout it returns quietly and the assertions after it fail.
     */
    private fun idle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun showsTheMaterialAndLikesIt() {
        logIn()
        startActivities(LauncherIntent(null))
        val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        // The link points at module 110 and material 301, the same id the like is checked against
        // below.
        moduleManager.forward("elberex://app/discovers/110/301")
        val screen = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen as DiscoverMaterialDetailsScreen
        val root = screen.view.root
        // The title is empty until the material has loaded, so waiting on it keeps the later
        // assertions from racing the load.
        idle { root.findViewById<TextView>(R.id.frame_title).text.isNotEmpty() }

        assertEquals("A day at the warehouse", root.findViewById<TextView>(R.id.frame_title).text.toString())
        // The material starts with no likes.
        assertEquals("0", root.findViewById<TextView>(R.id.frame_likes).text.toString())

        root.findViewById<TextView>(R.id.frame_likes).performClick()
        // The count turns to "1" only after the like has been handled, so the wait ends when that
        // happens.
        idle { root.findViewById<TextView>(R.id.frame_likes).text.toString() == "1" }

        assertEquals("1", root.findViewById<TextView>(R.id.frame_likes).text.toString())
        val store = (BaseApp.getApplication() as TestApp).server.store
        // The server must have stored a like whose entity_type is "discover", entity_id is 301 and
        // like is 1; find returns null when no record matches.
        assertNotNull(store.find(ProcessEventsRoutes.LIKES) { it.string("entity_type") == "discover" && it.int("entity_id") == 301 && it.int("like") == 1 })
    }
}
