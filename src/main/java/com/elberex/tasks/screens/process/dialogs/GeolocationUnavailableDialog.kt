/*
 * Tells the user that location access is missing and opens system settings: the location-source
 * screen when isGpsDisabled, otherwise this app's details page. After the user leaves, a one-shot
 * application lifecycle callback waits for the next activity resume, then calls onRetryClick and
 * cancels the dialog. The negative button dismisses the dialog and calls onBackClick. isRequired
 * sets that button's label and makes the dialog non-cancelable.
 */
package com.elberex.tasks.screens.process.dialogs

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class GeolocationUnavailableDialog(
    private val isRequired: Boolean,
    private val isGpsDisabled: Boolean,
    private val onRetryClick: () -> Unit,
    private val onBackClick: () -> Unit
) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        val negativeButtonText = if(isRequired) {
            R.string.tasks_go_out_of_task_btn
        }
        else {
            R.string.tasks_back_to_task_execution_btn
        }
        val builder = MaterialAlertDialogBuilder(context)
            .setTitle(R.string.tasks_no_access_to_geoposition_text)
            .setMessage(R.string.tasks_access_to_geoposition_needed_text)
        if(isGpsDisabled) {
            // The context passed to create must be an Activity, because both positive handlers
            // cast it to register the resume listener.
            builder.setPositiveButton(R.string.common_settings_button) { dialog, _ ->
                ContextCompat.startActivity(context, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), null)
                (context as Activity).onResume {
                    onRetryClick()
                    // The dialog has no dismiss listener, so this cancel does not reach
                    // onBackClick.
                    dialog.cancel()
                }
            }
        }
        else {
            builder.setPositiveButton(R.string.common_settings_button) { dialog, _ ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The package-scheme URI with this app's package name makes the settings screen
                // open on this app's own details page.
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
                ContextCompat.startActivity(context, intent, null)
                (context as Activity).onResume {
                    onRetryClick()
                    dialog.cancel()
                }
            }
        }
        return builder
            .setNegativeButton(negativeButtonText) { dialog, _ ->
                dialog.dismiss()
                // A back-press cancel, allowed only when not required, skips onBackClick because
                // only this button calls it.
                onBackClick()
            }
            .setCancelable(!isRequired)
            .create()
    }

    /**
     * The listener reacts to the first resume of any activity in the application, not only this
     * one, and unregisters itself before running block, so block runs once per click.
     */
    fun Activity.onResume(block: (() -> Unit)) {
        val onResumeListener = object : ActivityLifecycleCallbacksAdapter {
            override fun onActivityResumed(activity: Activity) {
                activity.application.unregisterActivityLifecycleCallbacks(this)
                block()
            }
        }
        application.registerActivityLifecycleCallbacks(onResumeListener)
    }

    /**
     * Empty default bodies let the listener above override only onActivityResumed.
     */
    interface ActivityLifecycleCallbacksAdapter : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }
}
