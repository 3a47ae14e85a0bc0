/*
 * Installs a downloaded build by handing its file to the system installer through a content URI.
 */
package com.elberex.update.apk

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import com.elberex.update_api.UpdateRouter
import java.io.File

/**
 * Hands the downloaded APK to the system's package installer (the app's file provider shares it);
 * what follows is the installer's.
 */
class ApkUpdateRouter(private val activity: Activity) : UpdateRouter {
    override fun openLink(link: String) {
        // [link] must be a path inside a directory that the '<package>.provider' FileProvider
        // shares; otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.provider", File(link))
        // Without the read-grant flag, the installer could not open the content URI.
        activity.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }
}
