/*
 * Drives the login help screen end to end under Robolectric. The launcher activity starts, and the
 * auth router is taken from the module manager's root and told to open the help screen. The main
 * looper is then pumped until the list is filled. The test checks how many rows the configured
 * support contacts produce and that tapping the first row routes to password recovery.
 */
package com.elberex.authorization.screens.login_help

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.screens.restore.restore_password.RestorePasswordScreen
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

/** A8: the login help rows from the company configuration; A4 starts from its password row. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LoginHelpScreenTest {

    @Test
    fun theHelpListsTheConfiguredSupportAndOpensPasswordRecovery() {
        val activity = startActivities(LauncherIntent(null)).get()
        val router = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).router.root!!.router as AuthRouter
        router.navigate(AuthRouter.toLoginHelpScreen())
        // Ten rounds of a short real sleep and 500 ms of looper time let background loading post
        // its results to the main thread before the list is read.
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }

        val list = activity.findViewById<RecyclerView>(R.id.list)
        // password, the "Support" title, phone, e-mail (the example company has no chat, FAQ or Telegram)
        assertEquals(4, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Runs the navigation that the click posted, so currentScreen is updated before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(router.currentScreen is RestorePasswordScreen)
    }
}
