/*
 * Robolectric tests start the app through LauncherIntent while logged out and log in against the
 * server store. `logInWith` fills the login and password fields, clicks the button, waits in short
 * sleep-and-idle rounds, and returns the result of `startActivities` on that controller, whose
 * activity the tests then check. The first two tests compare a right and a wrong password by the
 * activity, the root module and the stored user. The biometric test turns on a strong fingerprint
 * sensor, opts in after the first login, logs out, and logs in again through the biometric prompt
 * alone.
 */
package com.elberex.authorization.screens.login.login_password

import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.elberex.R
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.data.user.UserAccountManager
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.CoreEvents
import com.elberex.modules.MainModule
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import com.elberex.view.MainActivity
import com.elberex.view.SingleModuleActivity
import com.google.android.material.snackbar.Snackbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A1: the login screen of a logged-out start, through the app's launcher and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LoginScreenTest {
    private val assembly get() = BaseApp.getApplication().assembly

    /**
     * Each call moves the main looper's clock two seconds forward, running anything posted within
     * that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun logInWith(controller: ActivityController<out Activity>, login: String, password: String): ActivityController<out Activity> {
        val activity = controller.get()
        activity.findViewById<EditText>(R.id.login).setText(login)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<TextView>(R.id.login_button).performClick()
        // Sleeping lets the login request finish off the main thread, and idling then runs its
        // callbacks; ten rounds give about a second of real time.
        repeat(10) { Thread.sleep(100); idle() }
        return startActivities(controller)
    }

    @Test
    fun loginLeadsToTheMainModule() {
        val start = startActivities(LauncherIntent(null))
        assertTrue(start.get() is SingleModuleActivity)
        idle()
        // `root!!` fails the test if the module router has no root yet.
        assertTrue(assembly.getInstance(ModuleManager::class.java).router.root!!.router.currentScreen is LoginScreen)

        val end = logInWith(start, "anna", "secret")

        assertTrue(end.get() is MainActivity)
        assertTrue(assembly.getInstance(ModuleManager::class.java).router.root is MainModule)
        // The first name comes from the user data the server returned at login.
        assertEquals("Anna", assembly.getInstance(UserStorage::class.java).user.firstName)
    }

    @Test
    fun aWrongPasswordKeepsTheLoginScreen() {
        val start = startActivities(LauncherIntent(null))
        idle()

        val end = logInWith(start, "anna", "wrong")

        assertTrue(end.get() is SingleModuleActivity)
        assertFalse(assembly.getInstance(UserStorage::class.java).isLoggedIn())
        assertTrue(assembly.getInstance(ModuleManager::class.java).router.root!!.router.currentScreen is LoginScreen)
    }

    /** A3: with a fingerprint enrolled, the user opts in after the login; the next login screen offers the prompt, which logs in. */
    @Test
    fun theStoredAccountLogsInByBiometrics() {
        val app = BaseApp.getApplication()
        // The fingerprint feature and a strong authenticator that can authenticate must both be
        // set before the first login for the opt-in step to be offered.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        val optIn = logInWith(startActivities(LauncherIntent(null)), "anna", "secret")
        // `continue_btn` accepts the biometric opt-in, which opens the prompt that the next line
        // completes.
        optIn.get().findViewById<View>(R.id.continue_btn).performClick()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        val main = startActivities(optIn)
        assertTrue(main.get() is MainActivity)
        assertEquals(true, assembly.getInstance(UserAccountManager::class.java).lastAccount.useBiometricAuth)

        // Logout(true) logs the user out, and the launched activity is then collected with
        // startActivities.
        app.appEventBus.fireEvent(CoreEvents.Logout(true))
        val login = startActivities(main)
        // Pausing and stopping the main activity lets the login screen take over, so the prompt
        // runs there.
        main.pause().stop()
        repeat(10) { Thread.sleep(100); idle() }
        assertTrue(assembly.getInstance(ModuleManager::class.java).router.root!!.router.currentScreen is LoginScreen)
        // A successful prompt alone, with no password, must lead to the main activity.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        repeat(10) { Thread.sleep(100); idle() }
        assertTrue(startActivities(login).get() is MainActivity)
    }
}
