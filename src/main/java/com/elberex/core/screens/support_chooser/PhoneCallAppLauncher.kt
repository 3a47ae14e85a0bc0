/*
 * Reads the support phone from the current configuration and opens the dialer with it through the
 * application context. Without a configured phone it does nothing.
 */
package com.elberex.core.screens.support_chooser

import android.content.Intent
import android.net.Uri
import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

/** Opens the dialer on the company's support phone (subject and details do not apply to a call). */
class PhoneCallAppLauncher @Inject constructor(private val manager: ConfigurationManager) : ExternalAppLauncher {

    override fun start(subject: String?, additionalInfo: Boolean, email: String?) {
        // No support block or no phone: returns without starting anything.
        val phone = manager.configuration.support?.phone ?: return
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        BaseApp.getApplication().startActivity(intent)
    }
}
