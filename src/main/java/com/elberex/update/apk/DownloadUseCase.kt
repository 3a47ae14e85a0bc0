/*
 * Downloads the update APK into the app's external cache files directory and reuses an earlier
 * download whose size matches. execute blocks its thread on the RxJava download stream. Meanwhile
 * it posts start, progress, error and completion callbacks to the main thread through its own
 * MainScope. When the stream ends it checks the file's length before returning the path.
 */
package com.elberex.update.apk

import android.content.Context
import com.elberex.common_utils.usecase.UseCase
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.downloadables.ApiFileDownloadable
import com.elberex.core.app.BaseApp
import com.elberex.downloadable.AndroidExternalCacheFilesDirNamingRule
import com.elberex.downloadable.ProgressListener
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.FileDownloader
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

class DownloadUseCase : UseCase<DownloadUseCase.Arguments, String?>() {
    private val mainScope: CoroutineScope = MainScope()

    /**
     * The reuse check below relies on this naming rule giving the same path for the same ApiFile.
     */
    private val apkDownloadHandler = FileDownloader(
        BaseApp.getApplication().assembly.getInstance(OkHttpClient::class.java),
        AndroidExternalCacheFilesDirNamingRule(BaseApp.getApplication().assembly.getInstance(Context::class.java)),
        DownloadLifecycleController.AlwaysActual()
    )

    class Arguments(val file: ApiFile, val listener: ProgressListener)

    override suspend fun execute(args: Arguments?): String? {
        return args?.let {
            val downloadable = ApiFileDownloadable(it.file)
            val filePath = apkDownloadHandler.getFilePath(downloadable)

            val file = File(filePath)

            // An already downloaded file of the expected size is reused
            if (file.exists() && file.length() == it.file.size) {
                return@let filePath
            }

            // Removes a stale or partial file before downloading again.
            file.delete()

            apkDownloadHandler.downloadOne(downloadable)
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .doOnSubscribe { _ -> mainScope.launch { it.listener.onStart(downloadable) } }
                .doOnError { e -> mainScope.launch { it.listener.onError(downloadable, e) } }
                .doOnComplete { mainScope.launch { it.listener.onComplete(downloadable) } }
                .blockingForEach { result ->
                    mainScope.launch {
                        // Example: 5,000,000 bytes read of a 20,000,000-byte file gives 25.0,
                        // reported as 25.
                        val progress = result.read.toFloat() / it.file.size * 100f

                        it.listener.onProgress(downloadable, progress.toInt())
                    }
                }

            // A wrong final length is thrown as an error instead of being returned as a usable
            // path.
            if (file.length() != it.file.size) {
                throw IllegalStateException("file is corrupted")
            }

            filePath
        }
    }
}
