/*
 * Checks that the device can use biometrics, then shows the system prompt and reports success only
 * through the callback. canUseBiometric requires Android 11 (R) or later, a fingerprint or face
 * feature, and a weak biometric that can authenticate now.
 */
package com.elberex.core.screens.biometric

import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import com.elberex.core.R

/**
 * Shows the system biometric prompt; [callback] gets true once the user is recognised. A failed,
 * cancelled or unavailable prompt calls nothing, so the caller stays where it is.
 */
fun requestBiometric(activity: Activity, callback: (Boolean) -> Unit) {
    // Returns silently, so a caller cannot tell a device that cannot authenticate from a prompt
    // the user cancelled.
    if (!canUseBiometric(activity)) return
    // The cancel button's listener does nothing.
    BiometricPrompt.Builder(activity)
        .setTitle(activity.getString(R.string.common_biometric_prompt_title))
        .setNegativeButton(activity.getString(R.string.common_cancel_button), activity.mainExecutor) { _, _ -> }
        .build()
        .authenticate(CancellationSignal(), activity.mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
            // Only success is overridden, so the value passed to callback here is always true.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                callback(true)
            }
        })
}

/** True when the device has a fingerprint or face sensor and biometrics the user has enrolled. */
fun canUseBiometric(activity: Activity): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
        (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) ||
            activity.packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)) &&
        activity.getSystemService(BiometricManager::class.java)
            ?.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
