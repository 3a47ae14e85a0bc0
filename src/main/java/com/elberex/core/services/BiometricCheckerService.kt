package com.elberex.core.services

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Build
import javax.inject.Inject

/** Whether the device can log the user in by biometrics (a sensor, with biometrics enrolled). */
class BiometricCheckerService @Inject constructor(private val context: Context) {
    fun isBiometricSupported(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            context.getSystemService(BiometricManager::class.java)
                ?.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
}
