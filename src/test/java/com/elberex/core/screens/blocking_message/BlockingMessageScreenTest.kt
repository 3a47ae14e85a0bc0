/*
 * Checks that a blocking message held by the test server covers the module opened from a launcher
 * link until the user confirms reading it. The test logs in, fetches configuration and starts
 * activities from a deep link to module 105. It then polls until the top screen of the current
 * module shows the message text. A back press must leave the message on top. A click on the
 * unblock button must remove it and leave one unblocked_messages record, message 31, for user 12
 * on the server.
 */
package com.elberex.core.screens.blocking_message

import android.os.Looper
import android.widget.TextView
import com.elberex.TestApp
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.elberex.stubserver.int
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** C7: a blocking message of the data file shows at the start, over the module opened, until it is read. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class BlockingMessageScreenTest {
    private val app = BaseApp.getApplication() as TestApp

    /**
     * Polls for up to 20 seconds. Each round advances the main looper by 500 ms so delayed posts
     * run, and sleeps 50 ms of real time for background work. On timeout it returns without
     * failing, and the assertion that follows reports the failure.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(50)
        }
    }

    @Test
    fun showsTheMessageUntilItIsRead() {
        // eve has not read message 31 yet
        app.assembly.getInstance(AuthInteractor::class.java).loginIfNeeded(app.assembly.getInstance(AuthStorage::class.java), "eve", "secret", 1)
        runBlocking { app.assembly.getInstance(ConfigurationManager::class.java).fetch(1) }
        val activity = startActivities(LauncherIntent("elberex://app/tasks/105")).get()
        val moduleManager = app.assembly.getInstance(ModuleManager::class.java)
        // The top screen is the current screen of whichever module sits on top of the module
        // manager's router.
        fun top() = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen
        // Stays null while another screen is on top, so the wait only ends once the message screen
        // is on top and its text is filled.
        fun text() = (top() as? BlockingMessageScreen)?.root?.findViewById<TextView>(R.id.blocking_text)?.text?.toString()
        waitUntil { !text().isNullOrEmpty() }
        assertEquals("Please read the new safety rules.", text())

        (activity as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        assertTrue(top() is BlockingMessageScreen)
        val unblock = (top() as BlockingMessageScreen).root.findViewById<TextView>(R.id.unblock_button)
        assertEquals("I have read them", unblock.text.toString())
        unblock.performClick()
        waitUntil { top() !is BlockingMessageScreen }
        assertTrue(top() !is BlockingMessageScreen)
        assertEquals(listOf(31), app.server.store.list("unblocked_messages").filter { it.int("user_id") == 12 }.map { it.int("message_id") })
    }
}
