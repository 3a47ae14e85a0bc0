/*
 * Answers two separate questions: whether the runtime permission is held, and whether
 * notifications are switched on for the app.
 */
package com.elberex.core.providers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import javax.inject.Inject

/** Whether the app may show notifications: the runtime permission (Android 13+) and the app's switch in the system settings. */
class NotificationPermissionProvider @Inject constructor(private val context: Context) {
    /**
     * Below API 33 there is no POST_NOTIFICATIONS permission to hold, so the permission counts as
     * granted.
     */
    fun isNotificationPermissionGranted(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    /**
     * Reflects the system setting and is independent of the permission check above.
     */
    fun areNotificationEnabled(): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()
}
