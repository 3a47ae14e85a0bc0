/*
 * Gives event screens file download, file removal and a connectivity check on top of the
 * context-bound ContextInteractorService. Files are fetched with an OkHttp-based downloader that
 * names them by the app files-directory rule and always treats them as current; the network check
 * reads NetworkStateManager.
 */
package com.elberex.events.services

import android.content.Context

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.services.NetworkStateManager
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule
import com.elberex.downloadable.SimpleUrlDownloadable
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.FileDownloader
import com.elberex.screens.android.module.interactor.ContextInteractorService

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File

import javax.inject.Inject

import okhttp3.OkHttpClient

class EventsContextInteractorService @Inject constructor(context: Context, okHttpClient: OkHttpClient) :
        ContextInteractorService(context), EventsContextInteractorServiceInterface{

    private val fileDownloader = FileDownloader(okHttpClient, AndroidSimpleFilesDirNamingRule(context), DownloadLifecycleController.AlwaysActual())
    private val networkStateManager = NetworkStateManager(context)

    override fun loadFile(apiFile: ApiFile): Single<String> {
        val downloadable = SimpleUrlDownloadable(apiFile.url, apiFile.size)
        // collect ignores every download emission and yields the path from its initial supplier,
        // so the Single succeeds with that local path only once downloadOne completes, and fails
        // if the download fails.
        return fileDownloader.downloadOne(downloadable)
            .collect({
                fileDownloader.getFilePath(downloadable)
            },{ _,
                _-> })
            .subscribeOn(Schedulers.io())
    }

    override fun removeFile(path: String) {
        // deleteFile only accepts a bare name in the app's private files directory, so the
        // directory part is stripped: "/x/files/a.pdf" becomes "a.pdf"; with no separator,
        // lastIndexOf gives -1 and the whole string is used.
        context.deleteFile(path.substring(path.lastIndexOf(File.separator)+1))
    }

    override fun isOnline(): Boolean {
        return networkStateManager.isConnected
    }
}
