package com.elberex.screens.android.module.interactor

import android.content.Context
import com.elberex.downloadable.DownloadService
import com.elberex.downloadable.DownloadServiceBinder

/**
 * A module's services that need the application [context]: sharing files, the app's downloads
 * ([binder] of the download service).
 */
open class ContextInteractorService(protected val context: Context) {

    protected val binder: DownloadServiceBinder
        get() = DownloadService.binder(context)
}
