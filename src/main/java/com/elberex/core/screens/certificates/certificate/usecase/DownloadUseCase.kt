/*
 * Makes sure a certificate file described by an ApiFile exists locally with the expected size,
 * downloading it through FileDownloader when needed, and returns its local path. Progress, start,
 * error and completion are forwarded to an optional listener through coroutines launched in a main
 * scope. The download stream is consumed with blockingForEach, so execute blocks its calling
 * thread until the stream ends. After any download attempt, the file's length decides whether the
 * call succeeds or throws.
 */
package com.elberex.core.screens.certificates.certificate.usecase

import android.content.Context
import com.elberex.common_utils.usecase.UseCase
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.downloadables.ApiFileDownloadable
import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.CertificateNamingRule
import com.elberex.downloadable.ProgressListener
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.FileDownloader
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

class DownloadUseCase(val networkStateProvider: NetworkStateProvider) :
    UseCase<DownloadUseCase.Arguments, String>() {
    class Arguments(
        val file: ApiFile,
        val listener: ProgressListener?,
        val override: Boolean = true
    )

    private val mainScope = MainScope()

    private val fileDownloadHandler: FileDownloader =
        FileDownloader(
            BaseApp.getApplication().assembly.getInstance(OkHttpClient::class.java),
            CertificateNamingRule(BaseApp.getApplication().assembly.getInstance(Context::class.java)),
            DownloadLifecycleController.AlwaysActual()
        )


    override suspend fun execute(args: Arguments): String {
        val source = ApiFileDownloadable(args.file)
        val localPath = fileDownloadHandler.getFilePath(source)
        val localFile = File(localPath)

        /**
         * Downloads when the file is missing, or when its length differs from the expected size
         * and override is true. With override false, a wrongly sized file is kept as it is.
         */
        if (!localFile.exists() || (localFile.length() != args.file.size && args.override)) {

            // This check throws before the delete below, so an existing local copy survives when
            // there is no network.
            if (!networkStateProvider.isConnected()) {
                throw IllegalStateException("Connection error")
            }

            localFile.delete()
            try {
                // throttleFirst passes at most one progress event per 200 ms window, which limits
                // how many callbacks are launched.
                fileDownloadHandler.downloadOne(source)
                    .throttleFirst(200, TimeUnit.MILLISECONDS)
                    .doOnSubscribe { subscription ->
                        args.listener?.let {
                            mainScope.launch { it.onStart(source) }
                        }
                    }
                    .doOnError { throwable ->
                        args.listener?.let {
                            mainScope.launch { it.onError(source, throwable) }
                        }
                    }
                    .doOnComplete {
                        args.listener?.let {
                            mainScope.launch { it.onComplete(source) }
                        }
                    }
                    .blockingForEach { data ->
                        args.listener?.let {
                            mainScope.launch {
                                // For example, 512 bytes read of a 2048-byte file gives 512 / 2048
                                // * 100 = 25 percent.
                                val percents = (data.read / args.file.size.toFloat() * 100f).toInt()
                                it.onProgress(source, percents)
                            }
                        }
                    }
            } catch (t: Throwable) {
                // Download errors stop here. The listener has already been sent onError, and the
                // size check below decides the result.
                t.printStackTrace()
            }

            // Throws unless the length matches, except that an expected size of 1 accepts any
            // positive length. For example, size 1000 with length 999 throws, size 1 with length 5
            // passes, and size 1 with length 0 throws.
            if (localFile.length() != args.file.size && (localFile.length() <= 0 || args.file.size != 1L)) {
                throw IllegalStateException("file is corrupted")
            }
        }

        /**
         * The same path is returned when an existing file is reused without downloading.
         */
        return localPath
    }
}
