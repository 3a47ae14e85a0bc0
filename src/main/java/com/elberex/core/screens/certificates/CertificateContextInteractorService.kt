/*
 * Shares a certificate image through the Android share sheet. shareCertificate derives a local
 * file name for the URL with CertificateNamingRule and copies that file to a cache-directory name
 * ending in .png. It then wraps the first file, not the copy, in a FileProvider content URI and
 * launches a chooser for an ACTION_SEND intent.
 */
package com.elberex.core.screens.certificates

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.elberex.core.screens.share_screen.utils.copy
import com.elberex.downloadable.AndroidCacheFilesDirNamingRule
import com.elberex.downloadable.CertificateNamingRule
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.SimpleUrlDownloadable
import com.elberex.screens.android.module.interactor.ContextInteractorService
import java.io.File
import javax.inject.Inject

class CertificateContextInteractorService @Inject constructor(context: Context) :
        ContextInteractorService(context), CertificateContextInteractorServiceInterface {

    private val namingRule = CertificateNamingRule(context)

    override fun shareCertificate(url: String) {
        val file = SimpleUrlDownloadable(url)
        val source = getFileName(file)
        val destination = AndroidCacheFilesDirNamingRule(context).getFilenameFromDownloadable(file) + ".png"
        copy(source, destination)

        // The authority is the package name plus ".provider" and must match a declared provider;
        // getUriForFile throws if the file lies outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(
                context,
                context.applicationInfo.packageName + ".provider",
                File(source)
        )
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        val openInChooser = Intent.createChooser(intent, null)
        // NEW_TASK lets startActivity run on the injected Context even when it is not an Activity.
        openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(openInChooser)
    }

    private fun getFileName(downloadable: Downloadable): String = namingRule.getFilenameFromDownloadable(downloadable)
}
