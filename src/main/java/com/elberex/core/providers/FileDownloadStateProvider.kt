/*
 * Builds one FileDownloader with the app's OkHttp client and the files-dir naming rule, and uses
 * it only to compute where a server file is stored.
 */
package com.elberex.core.providers

import android.content.Context
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.downloadables.ApiFileDownloadable
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.FileDownloader
import com.elberex.screens.android.di.AppContext
import okhttp3.OkHttpClient
import javax.inject.Inject

/** Where the app's download service keeps a server file. */
class FileDownloadStateProvider @Inject constructor(
    @AppContext context: Context,
    client: OkHttpClient
) {
    /**
     * Created once per provider instance. The naming rule passed here decides the path that
     * getLocalFile returns, and AlwaysActual is passed as the lifecycle controller.
     */
    private val downloader = FileDownloader(
        client,
        AndroidSimpleFilesDirNamingRule(context),
        DownloadLifecycleController.AlwaysActual()
    )

    /** The local path of [file] (whether or not it has been downloaded). */
    fun getLocalFile(file: ApiFile): String = downloader.getFilePath(ApiFileDownloadable(file))
}
