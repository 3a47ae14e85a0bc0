/*
 * Walks through password recovery by phone. A number is typed on the restore screen and sent. The
 * code the test server recorded under "sent_codes" is read back, and a wrong code is typed first.
 * A longer code is then sent with the button, a new password is saved, and the server's user
 * record must hold it. Every UI step is followed by idle(), so requests and navigation finish
 * before the next assertion.
 */
package com.elberex.authorization.screens.restore.input_code

import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import com.elberex.TestApp
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.screens.login.login_password.LoginScreen
import com.elberex.authorization.screens.restore.edit_password.EditPasswordScreen
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A4: password recovery by phone (the code is checked on the phone channel): the code, a wrong one refused, the new password. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class InputCodeScreenTest {
    /**
     * A getter rather than a stored value, so the router is resolved after the activity has built
     * the module tree, and again on each use.
     */
    private val router get() = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).router.root!!.router as AuthRouter

    /**
     * Fifteen rounds of a 60 ms real sleep and 300 ms of looper time, about 0.9 s of wall clock,
     * give work on other threads time to post back to the main thread.
     */
    private fun idle() = repeat(15) { Thread.sleep(60); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) }

    @Test
    fun theRecoveryCodeLeadsToANewPassword() {
        val activity = startActivities(LauncherIntent(null)).get()
        router.navigate(AuthRouter.toRestorePasswordScreen())
        idle()
        // Looks the field up again on each call because the restore screen and the code screen
        // have their own views with the same input ids.
        fun input() = router.currentScreen!!.view.root.findViewById<ViewGroup>(R.id.restore_input).findViewById<EditText>(R.id.elberex_edit_input)
        input().setText("+1 555 0107")
        router.currentScreen!!.view.root.findViewById<android.view.View>(R.id.send_button).performClick()
        idle()
        assertTrue(router.currentScreen is InputCodeScreen)

        val server = (BaseApp.getApplication() as TestApp).server
        val code = server.store.list("sent_codes").last().get("code").asString
        // Picks a code that always differs from the sent one: "1111" if the sent code is "0000",
        // otherwise "0000".
        input().setText(if (code == "0000") "1111" else "0000")
        idle()
        assertTrue("a wrong code keeps the step", router.currentScreen is InputCodeScreen)

        // a code longer than four digits is not sent as it is typed: the send button sends it, with the stored login
        server.store.list("sent_codes").last().addProperty("code", "12345")
        input().setText("12345")
        router.currentScreen!!.view.root.findViewById<android.view.View>(R.id.send_button).performClick()
        idle()
        // Only the button press submits the long code; reaching the edit step shows the stored
        // phone login was sent along with it.
        assertTrue(router.currentScreen is EditPasswordScreen)
        router.currentScreen!!.view.root.findViewById<EditText>(R.id.new_password).setText("better")
        router.currentScreen!!.view.root.findViewById<EditText>(R.id.repeat_password).setText("better")
        router.currentScreen!!.view.root.findViewById<android.view.View>(R.id.save_button).performClick()
        idle()

        assertTrue(router.currentScreen is LoginScreen)
        // User 7 is the account behind the phone number used above; the saved password must reach
        // the server's store.
        assertEquals("better", server.store.user(7)!!.get("password").asString)
    }
}
