/*
 * Exercises the profile settings screen against the stub server: a password change through its
 * edit screen, an upload of a picked image through the cropper, and the haptics and biometrics
 * switches. Every case starts with openSettings, which also sets the shared manager field, so the
 * helpers that read manager.currentScreen work only after it. Results are checked on both sides:
 * in the stub server's store and in the account, user and key-value storage taken from the app's
 * assembly.
 */
package com.elberex.profile.screens.profile_settings

import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import android.widget.EditText
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserAccountManager
import com.elberex.core.data.user.UserStorage
import com.elberex.core.mediapicker.MediaPicker
import com.elberex.core.screens.cropper_screen.CropperScreen
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.modules.ModuleManager
import com.elberex.profile.R
import com.elberex.profile.currentScreen
import com.elberex.profile.idle
import com.elberex.profile.openDashboard
import com.elberex.profile.profileRouter
import com.elberex.profile.screens.edit.EditPasswordScreen
import com.elberex.profile.tap
import com.elberex.profile.texts
import com.elberex.profile.snackbarText
import com.elberex.stubserver.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowBiometricManager
import android.content.DialogInterface
import android.hardware.biometrics.BiometricManager
import java.io.File

/** P5: the profile settings: password change, avatar upload, haptics and biometrics switches. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ProfileSettingsScreenTest {
    /**
     * A getter, so every read returns the current application cast to the test application that
     * holds the stub server and the assembly.
     */
    private val app get() = BaseApp.getApplication() as TestApp
    /**
     * Set by openSettings; changePassword and the tests read the current screen from it.
     */
    private lateinit var manager: ModuleManager

    /**
     * Waits until the user's name is rendered surname first, so each test begins on a loaded
     * settings screen.
     */
    private fun openSettings(): ProfileSettingsScreen {
        manager = openDashboard()
        manager.profileRouter.startProfileSettingsScreen()
        val screen = manager.currentScreen as ProfileSettingsScreen
        idle { texts(screen.view.root).contains("Berg Anna") }
        return screen
    }

    /**
     * Fills both password fields on whichever screen is current and taps Save. The until condition
     * decides when the asynchronous result has arrived, because a rejected attempt stays on the
     * edit screen while a successful one leaves it.
     */
    private fun changePassword(old: String, new: String, until: () -> Boolean) {
        val root = manager.currentScreen!!.view.root
        root.findViewById<EditText>(R.id.old_password).setText(old)
        root.findViewById<EditText>(R.id.new_password).setText(new)
        tap(root, "Save")
        idle(until)
    }

    @Test
    fun changesThePasswordOnceTheOldOneIsRight() {
        val screen = openSettings()
        tap(screen.view.root, "Change password")
        idle { manager.currentScreen is EditPasswordScreen }

        val editScreen = manager.currentScreen!!
        // A wrong old password is rejected with a snackbar, and the edit screen stays open for the
        // next attempt.
        changePassword("wrong", "newsecret") { snackbarText(editScreen) != null }
        assertEquals("Wrong password", snackbarText(editScreen))
        assertTrue(manager.currentScreen is EditPasswordScreen)
        // the rules the new password breaks come as a list under the message
        changePassword("secret", "abc") { snackbarText(editScreen)?.contains("At least") == true }
        assertEquals("The password does not meet all the conditions\nAt least 6 characters", snackbarText(editScreen))

        // Only a right old password together with a valid new one returns to the settings screen,
        // so waiting for that screen is the success signal.
        changePassword("secret", "newsecret") { manager.currentScreen is ProfileSettingsScreen }
        // The new password must reach both the stub server's record of user 7 and the last account
        // kept by the account manager.
        assertEquals("newsecret", app.server.store.user(7)!!.string("password"))
        assertTrue(manager.currentScreen is ProfileSettingsScreen)
        assertEquals("newsecret", app.assembly.getInstance(UserAccountManager::class.java).lastAccount.password)
    }

    @Test
    fun uploadsAPickedAndCroppedAvatar() {
        val screen = openSettings()
        val picture = File(app.cacheDir, "picked.png")
        // Writes a real 40 by 30 PNG into the cache directory so the cropper has a decodable image
        // to load.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Calls the presenter directly with the file, as if the media picker had returned it, so
        // no system picker is involved; this pushes the cropper screen.
        screen.presenter.onImagePicked(listOf(MediaPicker.Media(Uri.fromFile(picture), picture.name, picture.length(), picture.path)))
        idle { manager.currentScreen is CropperScreen }

        // Done on the cropper leads back to settings, after which the stored user carries the
        // uploaded avatar.
        tap(manager.currentScreen!!.view.root, "Done")
        idle { manager.currentScreen is ProfileSettingsScreen }
        val avatar = app.assembly.getInstance(UserStorage::class.java).user.avatar!!
        // Only the path suffix of the URL is compared; the failure message shows the actual URL.
        assertTrue(avatar.url, avatar.url!!.endsWith("/files/avatars/7-1.jpg"))
        assertTrue(avatar.size > 0)
    }

    @Test
    fun hapticsAndBiometricsSwitches() {
        // The system haptic feedback setting is switched on before the screen opens; the app's own
        // stored flag still starts out false, as asserted below.
        Settings.System.putInt(app.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1)
        // Configured before openSettings, so the screen opens with strong biometric authentication
        // reported as available.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        val screen = openSettings()
        val keyValueStore = app.assembly.getInstance(KeyValueStore::class.java)
        assertFalse(keyValueStore.getBoolean("haptics"))
        tap(screen.view.root, "Vibration on taps")
        // The flag is read right after the tap, with no extra idle call in between.
        assertTrue(keyValueStore.getBoolean("haptics"))

        // The biometrics switch raises an alert dialog. The test confirms it with the positive
        // button and then idles again, so the choice is applied before the account is read.
        tap(screen.view.root, "Sign in with biometrics")
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // After the confirmation, the last account has biometric sign-in turned off.
        assertEquals(false, app.assembly.getInstance(UserAccountManager::class.java).lastAccount.useBiometricAuth)
    }
}
