/*
 * Opens the user's email app with a prepared support message. The recipient starts as the
 * configured support address. A non-null email given to start, or any value given to mailTo,
 * replaces it, and the new value stays for later calls on the same instance. If asked, the body
 * lists the app version, the OS release with its SDK level, and a device name. If no activity can
 * be started, the error is printed and a short toast appears.
 */
package com.elberex.core.screens.support_chooser

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

class EmailAppLauncher @Inject constructor() : ExternalAppLauncher {

    private val manager: ConfigurationManager = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    private val appVersion: String = BaseApp.getApplication().assembly.getNamedInstance(String::class.java, AppVersion::class.java)
    /**
     * Read when start builds the intent, so the last value set before that call wins.
     */
    private var mailTo: String? = null

    init {
        mailTo = manager.configuration.support?.mail
    }

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // This avoids naming the maker twice: maker "abc" with model "abc Z5" gives "Abc Z5",
        // while model "Z5" gives "Abc Z5".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    override fun start(subject: String?, additionalInfo: Boolean, email: String?) {
        val context= BaseApp.getApplication() ?: return
        email?.let {
            mailTo = it
        }
        try {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                // The context here is the application rather than an activity, so the new-task
                // flag is needed to start the email app.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // If no address was configured or set, the array holds a single null.
                putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                if (additionalInfo)
                    putExtra(Intent.EXTRA_TEXT, userAdditionalInfo(context, appVersion))
            }
            context.startActivity(intent)
        }
        catch (e : Exception){
            e.printStackTrace()
            Toast.makeText(context, R.string.common_not_installed_email_app, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This returns the same instance so it can be chained before start. A later non-null email
     * given to start still overrides it.
     */
    fun mailTo(mailTo: String?): EmailAppLauncher = apply {
        this.mailTo = mailTo
    }

    private fun capitalize(s: String?): String {
        if (s == null || s.isEmpty()) {
            return ""
        }
        val first = s[0]
        // Only the first character changes, so "abc def" becomes "Abc def" and "Abc" is returned
        // as is.
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first) + s.substring(1)
        }
    }


    private fun userAdditionalInfo(context: BaseApp, appVersion:String): String {
        // The OS part reads as the release followed by the SDK level in parentheses, for example
        // "13 (33)".
        return context.resources.getString(R.string.common_system_info_email, appVersion, Build.VERSION.RELEASE+" ("+Build.VERSION.SDK_INT+")", getDeviceName())
    }
}
