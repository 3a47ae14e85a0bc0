/*
 * Builds the intent that reopens the app at its launcher activity, carrying an optional link.
 */
package com.elberex.core.app

import android.content.Intent
import android.net.Uri
import com.elberex.core.di.WebUrlDeeplinkProvider

/**
 * Opens the app at its launcher activity, at [url] when one is given (the intent's data): an
 * in-app link as it is, any other link with the "postConvert" extra, so that the deep-link
 * converter turns it into an in-app link when the main module starts.
 */
class LauncherIntent(url: String?) : Intent(if (url == null) ACTION_MAIN else ACTION_VIEW) {
    init {
        val app = BaseApp.getApplication()
        // Copies only the component of the package's launch intent, so the intent targets the
        // launcher activity. The component is null when the package has no launch intent.
        component = app.packageManager.getLaunchIntentForPackage(app.packageName)?.component
        // NEW_TASK allows a start from a non-activity context; CLEAR_TOP brings back an existing
        // launcher activity instead of stacking another.
        addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TOP)
        if (url != null) {
            data = Uri.parse(url)
            // A url that starts with the in-app prefix needs no conversion. For example, a web
            // page url gets postConvert=true.
            if (!url.startsWith(app.assembly.getInstance(WebUrlDeeplinkProvider::class.java).get())) {
                putExtra(EXTRA_POST_CONVERT, true)
            }
        }
    }

    companion object {
        const val EXTRA_POST_CONVERT = "postConvert"
    }
}
