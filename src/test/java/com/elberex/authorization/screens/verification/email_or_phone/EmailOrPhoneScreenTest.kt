/*
 * Covers the e-mail confirmation step that the server forces after a login. One test types an
 * address, sends it and reaches the code screen. It tries a wrong code, then types the code the
 * test server recorded, and must end in MainActivity. The other test backs out to the login screen
 * and opens a deep link; the pending step must come back instead of the link's target. Both tests
 * start with the same login helper and read the router again on each access.
 */
package com.elberex.authorization.screens.verification.email_or_phone

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.authorization.R
import com.elberex.authorization.screens.login.login_password.LoginScreen
import com.elberex.authorization.screens.verification.code.CodeScreen
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import com.elberex.view.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A5: a user the server asks to confirm an e-mail gets the step after logging in: address, code, main module. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class EmailOrPhoneScreenTest {
    private val router get() = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).router.root!!.router

    private fun idle() = repeat(15) { Thread.sleep(60); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) }

    /**
     * The address and the code are both typed into the row at adapter position 1, found through
     * the window's decor view.
     */
    private fun input(activity: android.app.Activity): EditText {
        val list = activity.window.decorView.findViewById<RecyclerView>(R.id.list)
        return list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.ViewGroup>(R.id.input_field)
            .findViewById(R.id.elberex_edit_input)
    }

    /**
     * Types the credentials, presses login and waits; if the server did not ask for confirmation,
     * the assertion fails here before any test step runs.
     */
    private fun logInAsBen(activity: android.app.Activity) {
        activity.findViewById<EditText>(R.id.login).setText("ben")
        activity.findViewById<EditText>(R.id.password).setText("secret")
        activity.findViewById<TextView>(R.id.login_button).performClick()
        idle()
        assertTrue(router.currentScreen is EmailOrPhoneScreen)
    }

    @Test
    fun theEmailIsConfirmedWithTheSentCode() {
        var controller: ActivityController<*> = startActivities(LauncherIntent(null))
        val activity = controller.get()
        logInAsBen(activity)

        input(activity).setText("ben@example.com")
        activity.findViewById<TextView>(R.id.send_btn).performClick()
        idle()
        assertTrue(router.currentScreen is CodeScreen)
        // The same assertion is made twice.
        assertTrue(router.currentScreen is CodeScreen)

        val server = (BaseApp.getApplication() as TestApp).server
        // Types a code that cannot match the sent one: "0000" unless the sent code is "0000", in
        // which case "1111".
        input(activity).setText("0000".takeIf { server.store.list("sent_codes").last().get("code").asString != it } ?: "1111")
        idle()
        assertTrue("a wrong code keeps the step", router.currentScreen is CodeScreen)

        // The field is emptied before the real code is typed; no send click follows, so the code
        // screen must act on the typed input alone.
        input(activity).setText("")
        input(activity).setText(server.store.list("sent_codes").last().get("code").asString)
        idle()
        // Passing the controller back moves on to the activity launched after confirmation, which
        // must be the main module's activity.
        controller = startActivities(controller)
        assertTrue(controller.get() is MainActivity)
    }

    @Test
    fun aLinkAfterBackingOutOfTheStepLeadsBackToIt() {
        val activity = startActivities(LauncherIntent(null)).get()
        logInAsBen(activity)
        // Going back from the step returns to the login screen instead of closing the app.
        activity.onBackPressed()
        idle()
        assertTrue(router.currentScreen is LoginScreen)

        // A link opened while confirmation is still owed must lead back to the step rather than
        // into the app.
        startActivities(LauncherIntent("elberex://app/tasks/105"))
        assertTrue(router.currentScreen is EmailOrPhoneScreen)
    }
}
