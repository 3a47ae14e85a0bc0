/*
 * Shares a PDF through the system chooser. It takes the locally stored copy of the file for a URL
 * and copies it to a cache path named after the transliterated title. It then exposes that copy
 * through a FileProvider content URI. It starts an ACTION_SEND chooser that grants read access to
 * whichever app the user picks.
 */
package com.elberex.core.providers

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.share_screen.utils.Transliterate
import com.elberex.core.screens.share_screen.utils.copy
import com.elberex.downloadable.AndroidCacheFilesDirNamingRule
import com.elberex.downloadable.SimpleUrlDownloadable
import com.elberex.screens.android.di.AppContext
import java.io.File
import javax.inject.Inject

class SharePdfProvider @Inject constructor(@AppContext private val context: Context) {
    /**
     * Taken from the application assembly at construction, so the application must be set up
     * before this provider is created.
     */
    private val fileStateProvider =
        BaseApp.getApplication().assembly.getInstance(FileDownloadStateProvider::class.java)

    fun sharePdf(title: String, url: String) {
        val shareIntent = Intent()
        val downloadable = SimpleUrlDownloadable(url)
        // The local copy is found by URL alone; the 0 passed to ApiFile is a fixed value, not
        // taken from the caller.
        val localFileUri = fileStateProvider.getLocalFile(ApiFile(url, 0))
        val localFile = File(localFileUri)
        val newName = Transliterate.transliterate(title)
        val rule = AndroidCacheFilesDirNamingRule(
            context = context,
            type = newName
        )
        // The target name comes from the naming rule with the transliterated title as its type,
        // plus the source file's extension, so the shared file carries the title rather than the
        // download's name.
        val uri = rule.getFilenameFromDownloadable(downloadable) + "." + localFile.extension
        copy(localFile.path, uri)
        // The authority is the package name plus ".provider", and the copied path must lie under a
        // root that provider exposes.
        val fileUri = FileProvider.getUriForFile(
            context,
            context.applicationContext.packageName + ".provider",
            File(uri)
        )
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "application/pdf"
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        // NEW_TASK is needed because the injected context is the application context, not an
        // Activity.
        val chooserIntent = Intent.createChooser(shareIntent, null).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(chooserIntent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
