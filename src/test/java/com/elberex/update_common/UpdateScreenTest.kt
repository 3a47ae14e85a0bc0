/*
 * Raises the minimum version in the test application's server store above this build, then checks
 * how the app reacts. A profile request, or the login's configuration request, leads to
 * UpdateScreen. That screen's button and confirmation dialog start the installer intent, and back
 * does not leave it. outdate must come before the requests it should affect. idle is the shared
 * wait: it sleeps so answers from other threads can arrive, then runs the main looper.
 */
package com.elberex.update_common

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.elberex.TestApp
import com.elberex.authorization.AuthRouter
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.screens.BaseRouter
import com.elberex.logIn
import com.elberex.profile.services.ProfileApiService
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** S8: the forced update, as the login asks for it, to the hand-off of the APK to the installer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class UpdateScreenTest {
    /**
     * Twenty rounds of a 50 ms sleep and 500 ms of looper time: about one second of real waiting
     * and ten seconds of looper time.
     */
    private fun idle() = repeat(20) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** The stand-in serves this build no more (its minimum is above 11.5.0). */
    private fun outdate() = (BaseApp.getApplication() as TestApp).server.store.list("builds").first().addProperty("min_version", "99.0")

    /**
     * Starts logged out, so the root module is authorization, and its router is the one that shows
     * the update screen.
     */
    private fun openUpdate(): Pair<Activity, AuthRouter> {
        // The build is outdated before the launcher starts, so the very first request after launch
        // already gets the update answer.
        outdate()
        // the login screen's configuration request is answered with 426
        val activity = startActivities(LauncherIntent(null)).get()
        idle()
        // root is the bottom module; the !! and the cast fail the test if it is missing or is not
        // routed by AuthRouter.
        val router = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).router.root!!.router as AuthRouter
        return activity to router
    }

    @Test
    fun a426AnswerOpensTheUpdateScreenOverTheModuleOnTop() {
        logIn()
        startActivities(LauncherIntent(null))
        val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        // A module is put on top first, so the check below shows that the update screen opens over
        // that module and not at the root.
        moduleManager.replaceModule(105, null)
        idle()
        outdate()
        // a profile request checks its answer: NeedUpdateApplication
        runCatching { BaseApp.getApplication().assembly.getInstance(ProfileApiService::class.java).getUserInfo().blockingGet() }
        // runCatching keeps an error from blockingGet from ending the test; idle then lets the
        // screen change arrive.
        idle()
        // currentItem is the module on top, and its router is the one expected to show
        // UpdateScreen.
        val top = moduleManager.router.currentItem!!.router as BaseRouter
        assertTrue(top.currentScreen is UpdateScreen)
    }

    @Test
    fun theUpdateDownloadsTheApkAndHandsItToTheInstaller() {
        val (activity, router) = openUpdate()
        assertTrue(router.currentScreen is UpdateScreen)
        // The click opens a confirmation AlertDialog, and only its positive button goes on to the
        // download.
        activity.findViewById<android.view.View>(R.id.update_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // The hand-off is an ACTION_VIEW intent with the APK MIME type, started from this
        // activity.
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun backDoesNotLeaveTheUpdateScreen() {
        val (activity, router) = openUpdate()
        (activity as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // Back went through the activity's dispatcher, as a key press would, yet the router still
        // shows UpdateScreen.
        assertTrue(router.currentScreen is UpdateScreen)
    }
}
